package com.prilenor.tv.module.main;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.prilenor.tv.R;
import com.prilenor.tv.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The promo banner of the main screen: the server's member activity with a weex link, shown on the
 * Weex engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class YogaWebViewFragmentTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(BackendServer.configuredPort());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void theServersWeexPromoShowsInTheBanner() throws Exception {
        // The banner is expected to load the promotion script from this server's port.
        String page = "http://127.0.0.1:" + backend.getPort() + "/web/promotion.js";

        YogaMainActivity main = Robolectric.buildActivity(YogaMainActivity.class).setup().get();
        // The same settle as the other main-screen tests: about two seconds for the screen's
        // requests and the banner to come back.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }

        View banner = main.findViewById(R.id.banner_container);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The first child of the weex root shows the URL the banner was given.
        TextView weexPage = (TextView) ((android.view.ViewGroup) banner.findViewById(R.id.weexRoot)).getChildAt(0);
        assertEquals(page, weexPage.getText().toString());
    }
}
