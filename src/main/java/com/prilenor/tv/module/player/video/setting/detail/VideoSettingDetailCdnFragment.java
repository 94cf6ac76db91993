/*
 * Lists every CDN line from VideoManager as a clickable row in R.id.cdn_layout. Clicking a row
 * makes that line the current CDN, asks the player activity to switch from the old URL, and then
 * notifies the host. handleKey keeps focus inside the list at both ends.
 */
package com.prilenor.tv.module.player.video.setting.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.CdnInfo;
import com.talrizo.core.video.VideoManager;
import com.prilenor.tv.R;
import com.prilenor.tv.module.player.video.VideoPlayerActivity;

import java.util.List;

public class VideoSettingDetailCdnFragment extends VideoSettingDetailBaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        return inflater.inflate(R.layout.video_setting_cdn, container, false);
    }

    @Override
    protected void onInitData(Bundle bundle) {
        // An empty list adds no rows, which leaves the pane blank.
        final List<CdnInfo> cdns = VideoManager.getInstance().getCdnList();

        LinearLayout parentView = (LinearLayout) findView(R.id.cdn_layout);
        if (cdns.size() > 0) {

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each row's tag is its index in the list read at init time.
                    Object tag = view.getTag();
                    if (tag instanceof Integer) {
                        int position = (int) tag;
                        CdnInfo current = ((VideoPlayerActivity) getActivity()).getCurrentCdn();
                        // Read before setCurrentCdn, so the activity gets the URL that was
                        // playing, not one from the new line.
                        String currentUrl = ((VideoPlayerActivity) getActivity()).getPlayingUrl();

                        // The list is fetched again and the index range-checked. A tag from a list
                        // that has shrunk since init is then ignored instead of throwing.
                        List<CdnInfo> list = VideoManager.getInstance().getCdnList();
                        if (position >= 0 && position < list.size()) {
                            CdnInfo item = list.get(position);
                            // Reference comparison: clicking the line already in use changes
                            // nothing, but the host is still notified below.
                            if (item != current) {
                                VideoManager.getInstance().setCurrentCdn(item);
                                onCdnSelected(currentUrl);
                            }
                        }
                    }

                    notifyChanged();
                }
            };

            for (CdnInfo info : cdns) {
                View item = View.inflate(getContext(), R.layout.video_setting_cdn_item, null);
                TextView text = (TextView) item.findViewById(R.id.cdn_item);
                text.setText(info.getName());
                item.setTag(cdns.indexOf(info));
                item.setOnClickListener(onClickListener);
                parentView.addView(item);
            }
        }
    }

    @Override
    protected void onBindModel(ModelNotifier n) {

    }

    /**
     * Consumes DOWN on the last row and UP on the first so focus stays in the list. With no rows,
     * nothing is consumed.
     */
    public boolean handleKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            LinearLayout parentView = (LinearLayout) findView(R.id.cdn_layout);
            if (parentView.getChildCount() > 0 && parentView.getChildAt(parentView.getChildCount() - 1).isFocused()) {
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            LinearLayout parentView = (LinearLayout) findView(R.id.cdn_layout);
            if (parentView.getChildCount() > 0 && parentView.getChildAt(0).isFocused()) {
                return true;
            }
        }
        return false;
    }
}
