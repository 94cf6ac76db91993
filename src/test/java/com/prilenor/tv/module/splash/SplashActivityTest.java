package com.prilenor.tv.module.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.prilenor.tv.R;
import com.prilenor.tv.module.main.YogaMainActivity;
import com.prilenor.tv.server.BackendServer;
import com.talrizo.core.cache.info.InfoCache;
import com.talrizo.core.config.SystemConfig;
import com.talrizo.core.net.CoreTestEnv;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void theSplashPreloadsTheHomeDataAndOpensTheMainScreen() throws Exception {
        // Each test starts its own backend and stops it in finally, so a failure does not keep the
        // port.
        BackendServer backend = BackendServer.start(BackendServer.configuredPort());
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent next = null;
            // Up to 100 rounds of 200 ms looper time each. The loop goes on until both the main
            // screen has started and the recommendations are cached, since the preload may end
            // after the hand-off.
            for (int i = 0; i < 100 && (next == null || InfoCache.getInstance().getMainRecommends() == null); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                Thread.sleep(100);
                // Only the first start is kept, because getNextStartedActivity consumes it.
                if (next == null) {
                    next = shadowOf(splash).getNextStartedActivity();
                }
            }
            assertEquals(YogaMainActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(splash.isFinishing());
            // the exit recommendations were preloaded from the server
            assertNotNull(InfoCache.getInstance().getMainRecommends());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void theAdvertsSkipButtonOpensTheMainScreen() throws Exception {
        BackendServer backend = BackendServer.start(BackendServer.configuredPort());
        try {
            // the config of an earlier start switches the boot advert on
            SystemConfig.getInstance().fetchConfig(RuntimeEnvironment.getApplication(), null);
            CoreTestEnv.waitFor(SystemConfig.getInstance()::isAdBootTv);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // the app's clock moves on until the advert's image is in and its skip button enabled
            CoreTestEnv.waitFor(() -> {
                // Each check moves the main looper 100 ms, so the splash's advert timer runs.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                View skip = splash.findViewById(R.id.skipButton);
                return skip != null && skip.isShown() && skip.isEnabled();
            });
            // performClick returns true only when a click listener ran.
            assertTrue(splash.findViewById(R.id.skipButton).performClick());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(YogaMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void aNewerVersionOnTheServerBringsTheUpgradePrompt() throws Exception {
        BackendServer backend = BackendServer.start(BackendServer.configuredPort());
        try {
            // Set before the splash opens, so its first config fetch sees version 1.1 with minimum
            // 1.0.
            backend.setConfig("appConfigTv", "{\"version\":\"1.1\",\"minVersion\":\"1.0\",\"url\":\"http://127.0.0.1/a.apk\",\"content\":\"1.1\"}");
            Robolectric.buildActivity(SplashActivity.class).setup();
            Dialog dialog = null;
            // Stops at the first dialog, after at most 100 rounds.
            for (int i = 0; i < 100 && dialog == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                Thread.sleep(50);
                dialog = ShadowDialog.getLatestDialog();
            }
            assertTrue(dialog.isShowing());
            // not forced: 1.0 is still allowed, so it may be put off
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.cancel).getVisibility());
        } finally {
            backend.stop();
        }
    }
}
