package com.prilenor.tv.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.prilenor.tv.module.billing.pay.YogaPaymemberActivity;
import com.prilenor.tv.module.exit.ExitAppActivity;
import com.prilenor.tv.module.program.detail.YogaProgramDetailActivity;
import com.prilenor.tv.module.user.WeChatLoginActivity;
import com.prilenor.tv.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Links of banners, web and weex pages, routed from a TV screen. */
@RunWith(RobolectricTestRunner.class)
public class SchemeRouterTest {

    /**
     * Consumes and returns the next activity the screen started, or null when it started none.
     */
    private static Intent next(BaseActivityTV screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void localLinksOpenTheirScreens() throws Exception {
        BackendServer backend = BackendServer.start(BackendServer.configuredPort());
        try {
            BaseActivityTV screen = Robolectric.buildActivity(ExitAppActivity.class).setup().get();

            assertTrue(SchemeRouter.open(screen, "rf://local/paymember"));
            assertEquals(YogaPaymemberActivity.class.getName(), next(screen).getComponent().getClassName());

            // a program that is not cached yet is fetched first
            assertTrue(SchemeRouter.open(screen, "rf://local/program?id=1002"));
            // Polls up to 50 times, 100 ms apart, so about 5 seconds, idling the main looper so
            // work posted back after the fetch runs.
            Intent detail = null;
            for (int i = 0; i < 50 && detail == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
                detail = next(screen);
            }
            assertEquals(YogaProgramDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(1002, detail.getIntExtra("KEY_I_PROGRAM_ID", -1));

            // buying while logged out asks for the WeChat login first, for the product
            assertTrue(SchemeRouter.open(screen, "rf://local/pay?pid=3001"));
            // The login is started for a result, so it sits in the for-result queue and next()
            // would not return it.
            Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
            assertEquals(WeChatLoginActivity.class.getName(), login.getComponent().getClassName());
            assertEquals(3001L, login.getLongExtra("PRODUCT_ID", -1));

            assertTrue(SchemeRouter.open(screen, "rf://local/customService"));
            assertTrue(ShadowDialog.getLatestDialog().isShowing());

            assertTrue(SchemeRouter.open(screen, "http://ext.example/page"));
            assertEquals(Intent.ACTION_VIEW, next(screen).getAction());
        } finally {
            // Stopped in finally so that a failed assertion still frees the port.
            backend.stop();
        }
    }

    @Test
    public void linksOfFeaturesThisVersionLacksAreRefused() {
        BaseActivityTV screen = Robolectric.buildActivity(ExitAppActivity.class).setup().get();
        assertFalse(SchemeRouter.open(screen, "rf://local/coupons"));
        assertEquals("当前版本不支持，请关注下载最新版", ShadowToast.getTextOfLatestToast());
        // An empty link is refused too.
        assertFalse(SchemeRouter.open(screen, ""));
    }
}
