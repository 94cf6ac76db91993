/*
 * Shows the video settings menu (HD, CDN line and player items) and swaps the matching detail
 * fragment into R.id.content whenever an item gains focus or is clicked. Detail panes report
 * changes through onDetailChanged. That call is forwarded to the nearest SettingHost: the parent
 * fragment first, then the activity. Item titles are set in onBindModel after refreshModel runs,
 * and D-pad keys reach the detail pane only through handleKey. The activity must be a
 * VideoPlayerActivity, because updateCdnLayout casts to it.
 */
package com.prilenor.tv.module.player.video.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.CdnInfo;
import com.talrizo.core.config.UserSession;
import com.talrizo.core.video.VideoManager;
import com.prilenor.tv.R;
import com.prilenor.tv.app.BaseFragmentTV;
import com.prilenor.tv.module.player.video.VideoPlayerActivity;
import com.prilenor.tv.module.player.video.setting.detail.VideoSettingDetailBaseFragment;
import com.prilenor.tv.module.player.video.setting.detail.VideoSettingDetailCdnFragment;
import com.prilenor.tv.module.player.video.setting.detail.VideoSettingDetailHdFragment;
import com.prilenor.tv.module.player.video.setting.detail.VideoSettingDetailPlayerFragment;

/**
 * Settings menu with three items (HD, CDN line, player); the detail pane for the focused or
 * clicked item is shown in R.id.content, and detail changes are passed up through DetailHost.
 */
public class VideoSettingFragment extends BaseFragmentTV implements VideoSettingDetailBaseFragment.DetailHost {


    /**
     * Implemented by the parent fragment or activity that wants to hear when any detail pane
     * reports a change.
     */
    public static interface SettingHost {
        void onSettingsUpdated();
    }

    /**
     * A parent fragment implementing SettingHost takes precedence over the activity. Returns null
     * when neither implements it, so callers must check.
     */
    SettingHost getCallback() {
        SettingHost callback = null;
        Fragment f = getParentFragment();
        if (f instanceof SettingHost) {
            callback = (SettingHost) f;
        } else {
            FragmentActivity a = getActivity();
            if (a instanceof SettingHost) {
                callback = (SettingHost) a;
            }
        }
        return callback;
    }

    /**
     * Relays a detail change upward. It is dropped silently when no SettingHost is found.
     */
    @Override
    public void onDetailChanged() {
        SettingHost cb = getCallback();
        if (cb != null) {
            cb.onSettingsUpdated();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        return inflater.inflate(R.layout.video_setting, container, false);
    }

    /**
     * Each menu item opens its detail in two ways, on focus gain for D-pad browsing and on click.
     * Both replace whatever detail is currently in R.id.content.
     */
    @Override
    protected void onInitData(Bundle bundle) {

        View hdItem = findView(R.id.video_hd_layout);
        View cdnItem = findView(R.id.video_cdn_layout);
        View playerItem = findView(R.id.video_player_layout);

        hdItem.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Only focus gain swaps the pane; losing focus leaves the last detail shown.
                if (b) {
                    // commitAllowingStateLoss lets the swap run even after the fragment state has
                    // been saved, where commit would throw. A swap made then is not kept in the
                    // saved state.
                    getChildFragmentManager().beginTransaction().replace(R.id.content, new VideoSettingDetailHdFragment()).commitAllowingStateLoss();
                }
            }
        });

        cdnItem.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    getChildFragmentManager().beginTransaction().replace(R.id.content, new VideoSettingDetailCdnFragment()).commitAllowingStateLoss();
                }
            }
        });
        playerItem.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    getChildFragmentManager().beginTransaction().replace(R.id.content, new VideoSettingDetailPlayerFragment()).commitAllowingStateLoss();
                }
            }
        });

        // A click builds a fresh detail fragment even when the same item's pane is already
        // showing.
        hdItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getChildFragmentManager().beginTransaction().replace(R.id.content, new VideoSettingDetailHdFragment()).commitAllowingStateLoss();
            }
        });

        cdnItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getChildFragmentManager().beginTransaction().replace(R.id.content, new VideoSettingDetailCdnFragment()).commitAllowingStateLoss();
            }
        });

        playerItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getChildFragmentManager().beginTransaction().replace(R.id.content, new VideoSettingDetailPlayerFragment()).commitAllowingStateLoss();
            }
        });

        // Titles are filled in through the model load (onBindModel), not directly here.
        refreshModel();
    }


    /**
     * Runs after refreshModel and rebuilds all three titles from the current session and player
     * state.
     */
    @Override
    protected void onBindModel(ModelNotifier n) {
        updateTitles();
    }

    /**
     * Reads the HD and player flags from UserSession on every call, so the labels follow changes
     * made in the detail panes once the model is refreshed.
     */
    private void updateTitles() {
        TextView hdTitle = (TextView) findView(R.id.hdTitleText);
        hdTitle.setText(UserSession.getInstance().isHdVideoEnabled() ? "高清" : "标清");

        TextView playerTitle = (TextView) findView(R.id.playerTitleText);
        playerTitle.setText(UserSession.getInstance().isDefaultPlayerEnabled() ? "默认播放器" : "软解播放器");

        updateCdnLayout();

        // If the HD item was not already focused, focusing it fires its focus listener. Each
        // refresh then also resets the detail pane to the HD settings.
        findView(R.id.video_hd_layout).requestFocus();
    }

    /**
     * Re-reads the titles each time the fragment is shown again, so settings changed while it was
     * hidden are reflected.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshModel();
        }
    }

    /**
     * Returns true when the key is consumed. DOWN on the player item and UP on the HD item are
     * consumed so focus cannot leave the menu at either edge. Other DOWN and UP keys go to the
     * detail pane currently in R.id.content, whose own handleKey decides. LEFT moves focus back to
     * the menu item matching the shown detail. Any other key, or no known detail pane, returns
     * false.
     */
    public boolean handleKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if(findView(R.id.video_player_layout).isFocused()){
                return true;
            }
            // Only the three known detail types are handled; a null or other fragment falls
            // through to return false.
            Fragment f = getChildFragmentManager().findFragmentById(R.id.content);
            if (f instanceof VideoSettingDetailHdFragment) {
                return ((VideoSettingDetailHdFragment) f).handleKey(keyCode, event);
            } else if (f instanceof VideoSettingDetailCdnFragment) {
                return ((VideoSettingDetailCdnFragment) f).handleKey(keyCode, event);
            } else if (f instanceof VideoSettingDetailPlayerFragment) {
                return ((VideoSettingDetailPlayerFragment) f).handleKey(keyCode, event);
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if(findView(R.id.video_hd_layout).isFocused()){
                return true;
            }
            Fragment f = getChildFragmentManager().findFragmentById(R.id.content);
            if (f instanceof VideoSettingDetailHdFragment) {
                return ((VideoSettingDetailHdFragment) f).handleKey(keyCode, event);
            } else if (f instanceof VideoSettingDetailCdnFragment) {
                return ((VideoSettingDetailCdnFragment) f).handleKey(keyCode, event);
            } else if (f instanceof VideoSettingDetailPlayerFragment) {
                return ((VideoSettingDetailPlayerFragment) f).handleKey(keyCode, event);
            }

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

            // For example, with the CDN pane shown, LEFT always lands on the CDN item, wherever
            // focus was inside the pane.
            Fragment f = getChildFragmentManager().findFragmentById(R.id.content);
            if(f instanceof VideoSettingDetailHdFragment){
                findView(R.id.video_hd_layout).requestFocus();
                return true;
            }else if(f instanceof VideoSettingDetailCdnFragment){
                findView(R.id.video_cdn_layout).requestFocus();
                return true;
            }else if(f instanceof VideoSettingDetailPlayerFragment){
                findView(R.id.video_player_layout).requestFocus();
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the CDN item only when VideoManager reports the playing URL as a CDN URL. The title is
     * the current CdnInfo name, or the fallback label when no CDN is set.
     */
    protected void updateCdnLayout() {
        View item = findView(R.id.video_cdn_layout);
        // Both reads cast the activity, so this only works inside VideoPlayerActivity.
        CdnInfo cdn = ((VideoPlayerActivity) getActivity()).getCurrentCdn();
        String originUrl = ((VideoPlayerActivity) getActivity()).getPlayingUrl();
        item.setVisibility(VideoManager.getInstance().isCdnUrl(originUrl) ? View.VISIBLE : View.GONE);
        TextView cText = (TextView) item.findViewById(R.id.cdnTitleText);
        cText.setText(cdn != null ? cdn.getName() : "默认线路");
    }


}
