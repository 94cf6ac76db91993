/*
 * Offers HD and standard-quality choices, stores the pick in UserSession and reloads the player
 * when it changes. Switching to HD is allowed only for VIP users or for members whose deadline
 * PaymemberHelper reports as valid. Other users get a toast instead. onBindModel hides the HD
 * choice when the video has no usable HD URL.
 */
package com.prilenor.tv.module.player.video.setting.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.Video;
import com.talrizo.core.config.UserSession;
import com.prilenor.tv.R;
import com.prilenor.tv.module.billing.pay.PaymemberHelper;
import com.prilenor.tv.util.DialogUtil;

public class VideoSettingDetailHdFragment extends VideoSettingDetailBaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        return inflater.inflate(R.layout.video_setting_hd, container, false);
    }

    @Override
    protected void onInitData(Bundle bundle) {
        View hdLayout = findView(R.id.hd);
        View notHdLayout = findView(R.id.notHd);

        hdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Already in HD: no reload, just notify the host.
                if (!UserSession.getInstance().isHdVideoEnabled()) {
                    // Blocked only when both checks fail; being VIP or having a valid membership
                    // deadline is enough. The toast stays for 3000 ms, and returning early skips
                    // notifyChanged because nothing changed.
                    if ( !UserSession.getInstance().isVip() && !PaymemberHelper.isMemberDeadlineValid()) {
                        View contentView = View.inflate(getActivity(), R.layout.dialog_activity_toast, null);
                        TextView contentText = (TextView) contentView.findViewById(R.id.content);
                        contentText.setText("高清视频为会员专享，请购买会员后切换高清视频");
                        DialogUtil.showViewToast(getHostContext(), contentView, 3000L);
                        return;
                    } else {
                        UserSession.getInstance().setHdVideoEnabled(true);
                        reloadPlayer();
                    }
                }
                notifyChanged();

            }
        });

        notHdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads only on a real change; the host is notified either way.
                if (UserSession.getInstance().isHdVideoEnabled()) {
                    UserSession.getInstance().setHdVideoEnabled(false);
                    reloadPlayer();
                }
                notifyChanged();
            }
        });

        // Triggers onBindModel to set the HD choice's visibility.
        refreshModel();
    }

    @Override
    protected void onBindModel(ModelNotifier n) {
        View hdLayout = findView(R.id.hd);
        View notHdLayout = findView(R.id.notHd);

        Video video = getVideoInfo();

        // A null, empty or whitespace-only HD URL hides the HD choice; for example, "  " trims to
        // length 0.
        boolean showHd = video != null && (video.getHdUrl() != null && video.getHdUrl().trim().length() > 0);
        hdLayout.setVisibility(showHd ? View.VISIBLE : View.GONE);
    }
    /**
     * DOWN on the standard choice and UP on the HD choice are consumed, keeping focus inside this
     * pane.
     */
    public boolean handleKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            View notHdLayout = findView(R.id.notHd);
            return notHdLayout.isFocused();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            View hdLayout = findView(R.id.hd);
            return hdLayout.isFocused();
        }
        return false;
    }
}
