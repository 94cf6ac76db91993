/*
 * Shows the logged-in user's avatar, name, id and membership end date, plus the app version, with
 * a close button and a logout button. Logout goes through a confirmation dialog whose confirm
 * button runs a callback. That callback clears and saves the session, re-initialises the app,
 * broadcasts NOTIFICATION_LOGOUT and finishes the page.
 */
package com.prilenor.tv.module.user;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.EventBus;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.UserRoles;
import com.talrizo.core.config.UserSession;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.prilenor.tv.R;
import com.prilenor.tv.app.BaseActivityTV;
import com.prilenor.tv.app.Navigator;

/**
 * 个人中心页面
 *
 */

public class ProfileActivity extends BaseActivityTV {

    /**
     * The logout dialog currently shown. It is null before the first open and after the dialog is
     * cancelled or dismissed by either button.
     */
    Dialog exitDialog;

    @Override
    protected void initPage(Bundle savedInstanceState) {
        setContentView(R.layout.activity_profile);

        final UserRoles user = UserSession.getInstance().getCurrentUser();
        // With no current user the profile fields keep their layout defaults, and only the version
        // line is filled.
        if (user != null) {
            if (!TextUtils.isEmpty(user.getAvatar())) {
                ((LazyLoadingImageView)findViewById(R.id.avatar)).loadImageDefault(user.getAvatar(), "medium2");
            }
            ((TextView)findViewById(R.id.nickname)).setText(user.getUsername());
            ((TextView)findViewById(R.id.user_id)).setText("" + UserSession.getInstance().getCurrentUserId());
            TextView vipDateView = (TextView)findViewById(R.id.vip_date);
            // Members see the end time of their paid membership, formatted as year, month and day
            // with Chinese unit characters; everyone else sees a " -- " placeholder.
            if (UserSession.getInstance().isVip()) {
                vipDateView.setText(DateFormat.format("yyyy年MM月dd日", UserSession.getInstance().getPayMember().getFailureTime()) + "");
            } else {
                vipDateView.setText(" -- ");
            }
        }

        String versionName = AppManager.getInstance().getVersionName();
        ((TextView)findViewById(R.id.tv_version)).setText("TV版本号 " + versionName);

        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.logout_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog(new Runnable() {
                    @Override
                    public void run() {
                        logout();
                        finish();
                    }
                });
            }
        });
    }

    @Override
    protected void onDataReady(ModelNotifier modelNotifier) {

    }

    private void showLogoutDialog(final Runnable action) {
        // A new dialog is built on each call. Back or an outside touch cancels it, which only
        // clears the field.
        exitDialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        exitDialog.setContentView(R.layout.exit_prompt);
        exitDialog.setCancelable(true);
        exitDialog.setCanceledOnTouchOutside(true);
        exitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                exitDialog = null;
            }
        });
        exitDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                exitDialog = null;
            }
        });
        exitDialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses and clears the field before running the action, so the logout callback
                // runs after the dialog is closed.
                exitDialog.dismiss();
                exitDialog = null;
                action.run();
            }
        });

        LazyLoadingImageView qrImageView = (LazyLoadingImageView) exitDialog.findViewById(R.id.qr_image);
        qrImageView.loadImageDefault("ft-info/tv_osyoga_wechat_id.jpg", "");

        exitDialog.show();
    }

    private void logout() {
        // prepareLogout runs while the session still holds the user. The cleared session is then
        // saved before the app is re-initialised.
        Navigator.prepareLogout(getApplicationContext());

        UserSession.getInstance().resetCurrentUser();
        UserSession.getInstance().saveUser(getContext());

        Navigator.initApp(getApplicationContext());

        // Posted last, after the session is already empty, so listeners see the logged-out state.
        EventBus.getInstance().post("NOTIFICATION_LOGOUT", null);
    }

    @Override
    protected void onDestroy() {
        // Releases the drawables under the root view before the base class tears the activity
        // down.
        unbindDrawables(findViewById(R.id.rootView));
        super.onDestroy();
    }
}
