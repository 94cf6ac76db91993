package com.prilenor.tv.module.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.prilenor.tv.module.main.YogaMainActivity;
import com.prilenor.tv.server.BackendServer;
import com.talrizo.core.cache.info.InfoCache;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void theSplashPreloadsTheHomeDataAndOpensTheMainScreen() throws Exception {
        BackendServer backend = BackendServer.start(BackendServer.configuredPort());
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent next = null;
            for (int i = 0; i < 100 && (next == null || InfoCache.getInstance().getMainRecommends() == null); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                Thread.sleep(100);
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
}
