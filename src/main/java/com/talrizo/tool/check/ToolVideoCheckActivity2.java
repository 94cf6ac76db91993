/*
 * Landscape entry page that initialises TimerUtil when it opens and starts the combined check
 * activity from its single button.
 */
package com.talrizo.tool.check;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.util.TimerUtil;

@BindLayout(name = "tool____video_check_2")
public class ToolVideoCheckActivity2 extends BaseActivity {
    @Override
    protected void lockPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    protected void initPage(Bundle bundle) {
        // TimerUtil is set up when this page opens; the play activity schedules its progress timer
        // through TimerUtil.
        TimerUtil.init();
    }

    @Override
    protected void onDataReady(ModelNotifier notifier) {

    }


    @BindClick(name = "test")
    public void onStartTestClicked(View view) {
        startActivity(new Intent(this, ToolVideoCheckCombineActivity.class));
    }
}
