/*
 * Lets the user choose between the default player and the other one and stores the choice as a
 * UserSession flag. Every click notifies the host and then asks the activity to switch player,
 * even when the choice did not change.
 */
package com.prilenor.tv.module.player.video.setting.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.config.UserSession;
import com.prilenor.tv.R;

public class VideoSettingDetailPlayerFragment extends VideoSettingDetailBaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        return inflater.inflate(R.layout.video_setting_player, container, false);
    }

    @Override
    protected void onInitData(Bundle bundle) {
        View defalutLayout = findView(R.id.defaultPlayer);
        View ijkLayout = findView(R.id.ijkPlayer);

        defalutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is written only when it changes, but notifyChanged and onPlayerSwitched
                // run on every click.
                if (!UserSession.getInstance().isDefaultPlayerEnabled()) {
                    UserSession.getInstance().setDefaultPlayerEnabled(true);
                }
                notifyChanged();
                onPlayerSwitched();
            }
        });

        ijkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserSession.getInstance().isDefaultPlayerEnabled()) {
                    UserSession.getInstance().setDefaultPlayerEnabled(false);
                }
                notifyChanged();
                onPlayerSwitched();
            }
        });
        // onBindModel is empty here, so this refresh changes nothing in the pane's views.
        refreshModel();
    }

    @Override
    protected void onBindModel(ModelNotifier n) {

    }
    /**
     * Consumes DOWN when the default item is focused and UP when the other item is focused, so
     * focus cannot move past either end of this pane.
     */
    public boolean handleKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            View e = findView(R.id.defaultPlayer);
            return e.isFocused();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            View e = findView(R.id.ijkPlayer);
            return e.isFocused();
        }
        return false;
    }
}
