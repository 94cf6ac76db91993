/*
 * Hosts the network check and the player check side by side in landscape and moves data from the
 * first to the second. Both buttons refuse to act while the network test is still running.
 * Starting a network test hides the player panel; opening the player panel passes it the tested
 * lines and the fastest one.
 */
package com.talrizo.tool.check;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindController;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.util.ViewUtil2;

@BindLayout(name = "tool____video_check")
public class ToolVideoCheckActivity extends BaseActivity {

    @BindController(name = "content")
    TestVideoCheckNetworkController networkController;

    @BindController(name = "content")
    TestVideoCheckVideoController videoController;

    @Override
    protected void lockPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    protected void initPage(Bundle savedInstanceState) {

    }

    @Override
    protected void onDataReady(ModelNotifier notifier) {

    }


    @BindClick(name = "testNetwork")
    public void onNetworkCheck(View v) {
        if (networkController.isTesting()) {
            ViewUtil2.showToast(getContext(), "请等待测试结束");
        } else {
            networkController.startTest();
            videoController.setVisibility(View.GONE);
        }
    }

    @BindClick(name = "testPlayer")
    public void onVideoCheck(View v) {
        if (networkController.isTesting()) {
            ViewUtil2.showToast(getContext(), "请等待测试结束");
        } else {
            // The fastest line becomes the preselected CDN. If it is null, setCdnData falls back
            // to the first listed line.
            videoController.setCdnData(networkController.getLineItems(), networkController.getFastestLine());
            videoController.setVisibility(View.VISIBLE);
            videoController.refresh();
        }
    }

}
