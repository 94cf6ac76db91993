package com.prilenor.tv.app;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.talrizo.core.app.BaseActivity;
import com.prilenor.tv.R;

/**
 * The prompt to install a newer version of the app (SplashActivity's upgrade check).
 */
public class UpgradeDialogManager {

    private static final UpgradeDialogManager instance = new UpgradeDialogManager();

    public static UpgradeDialogManager getInstance() {
        return instance;
    }

    /**
     * Holds only the last dialog shown; each call builds a new one.
     */
    private Dialog dialog;

    /**
     * Confirm opens the package URL. A forced upgrade has no "later" button and cannot be
     * cancelled, so the old version cannot be used on.
     */
    public void showUpgradeDialog(final BaseActivity activity, final String url, final boolean force, String content, boolean cancelable) {
        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.dialog_upgrade);
        // A forced dialog is never cancellable, whatever cancelable says, and an outside touch
        // never closes any of them.
        dialog.setCancelable(!force && cancelable);
        dialog.setCanceledOnTouchOutside(false);
        ((TextView) dialog.findViewById(R.id.content)).setText(content);

        View cancel = dialog.findViewById(R.id.cancel);
        cancel.setVisibility(force ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        View confirm = dialog.findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openBrowser(activity, url);
                // A forced dialog stays open after the browser opens, so coming back to the app
                // shows it again.
                if (!force) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
        // Focus is asked after show() so the remote's OK key lands on confirm. When forced, the
        // cancel button is gone.
        confirm.requestFocus();
    }
}
