package com.prilenor.tv.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.cache.server.ServerConfigManager;
import com.talrizo.core.config.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void theStartSetsUpTheServerListTheSessionAndTheBuildsPaymentChannel() {
        // Robolectric creates the manifest's application class, so its onCreate has run before the
        // test body.
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

        assertSame(app, AppManager.getInstance().getAppInfo());
        // The current server is the local backend's base, on the same fixed port the other tests
        // start it on.
        assertEquals("http://127.0.0.1:18080", ServerConfigManager.getInstance().getCurrentServer().getBase());
        // A fresh start has no stored session.
        assertFalse(UserSession.getInstance().isLoggedIn());
        // the manifest's UMENG_CHANNEL is the plain QR build
        assertEquals(AppConfig.CHANNEL_QR, AppManager.getInstance().getChannel());
        assertTrue(AppConfig.getInstance().getPaymentChannel() instanceof CommonQrPaymentChannel);
    }
}
