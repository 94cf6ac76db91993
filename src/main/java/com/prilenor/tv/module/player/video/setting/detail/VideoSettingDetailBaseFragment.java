/*
 * Shared base for the setting detail panes. Each helper forwards to the hosting
 * VideoPlayerActivity, and notifyChanged tells the DetailHost so the menu can refresh its titles.
 */
package com.prilenor.tv.module.player.video.setting.detail;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.talrizo.core.bean.Video;
import com.prilenor.tv.app.BaseFragmentTV;
import com.prilenor.tv.module.player.video.VideoPlayerActivity;

public abstract class VideoSettingDetailBaseFragment extends BaseFragmentTV {

    public static interface DetailHost {
        void onDetailChanged();
    }

    /**
     * A parent fragment takes precedence over the activity. Returns null when neither implements
     * DetailHost.
     */
    DetailHost getCallback() {
        DetailHost callback = null;
        Fragment f = getParentFragment();
        if (f instanceof DetailHost) {
            callback = (DetailHost) f;
        } else {
            FragmentActivity a = getActivity();
            if (a instanceof DetailHost) {
                callback = (DetailHost) a;
            }
        }
        return callback;
    }

    /**
     * Casts the activity, as the helpers below do, so every detail pane requires a
     * VideoPlayerActivity host.
     */
    protected Video getVideoInfo() {
        return ((VideoPlayerActivity) getActivity()).getVideo();
    }

    //切换高清标清
    protected void reloadPlayer() {
        ((VideoPlayerActivity) getActivity()).reloadVideo();
    }

    /**
     * Callers pass the URL read before the new CDN was set.
     */
    protected void onCdnSelected(String lastCdnUrl) {
        ((VideoPlayerActivity) getActivity()).changeCdn(lastCdnUrl);
    }

    /**
     * Does nothing when no DetailHost is found.
     */
    public void notifyChanged() {
        DetailHost cb = getCallback();
        if (cb != null) {
            cb.onDetailChanged();
        }
    }
    public void onPlayerSwitched() {
        ((VideoPlayerActivity) getActivity()).switchPlayer();
    }

}
