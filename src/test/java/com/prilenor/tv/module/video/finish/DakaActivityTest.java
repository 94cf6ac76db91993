package com.prilenor.tv.module.video.finish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.prilenor.tv.R;
import com.prilenor.tv.server.BackendServer;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.c.video.poster.CheckReadCurrentShownPosterRequest;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.CoreTestEnv;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.DateUtil;
import com.talrizo.core.util.JsonUtils;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The check-in on the backend stand-in, which serves poster 1 (for every lesson) and poster 2
 * (programs 1001 and 1002).
 */
@RunWith(RobolectricTestRunner.class)
public class DakaActivityTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // Each test starts its own server and stops it in tearDown, so the port is free for the
        // next test.
        backend = BackendServer.start(BackendServer.configuredPort());
        CoreTestEnv.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void checkInPostsThePosterOfTheLessonAndShowsItWithTheLessonsStatsAndTheShareQr() throws Exception {
        // Program 1001 also has poster 2 on the server. The expected poster-1 shows that the
        // lesson's poster is the one posted and shown.
        Intent intent = new Intent().putExtra("KEY_L_UTHID", 7L).putExtra("KEY_S_TITLE", "Morning Wake-up Flow")
                .putExtra("KEY_I_PROGRAM_ID", 1001).putExtra("KEY_I_VIDEO_ID", 100101)
                .putExtra("KEY_I_SECOND", 600).putExtra("KEY_I_KCAL", 40);
        ActivityController<DakaActivity> screen = Robolectric.buildActivity(DakaActivity.class, intent).setup();
        DakaActivity daka = screen.get();
        // The check-in layout appears only after the server answers. Each round runs 20 ms of
        // looper time and sleeps 10 ms so background answers can land, giving up after 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (daka.findViewById(R.id.daka_layout) == null || daka.findViewById(R.id.daka_layout).getVisibility() != View.VISIBLE) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }

        assertEquals(View.VISIBLE, daka.findViewById(R.id.qrContainer).getVisibility());
        assertTrue(((LazyLoadingImageView) daka.findViewById(R.id.poster_img)).getUrl().endsWith("/images/poster-1.png"));
        assertEquals("Morning Wake-up Flow", ((TextView) daka.findViewById(R.id.title)).getText().toString());
        assertEquals("40", ((TextView) daka.findViewById(R.id.kcal_value)).getText().toString());
        // KEY_I_SECOND is in seconds, so 600 becomes 600000 ms before formatting.
        assertEquals(DateUtil.formatDuration(600000), ((TextView) daka.findViewById(R.id.time_value)).getText().toString());
        // the stand-in holds this device's check-in poster (it answers a failure while none is shown)
        BaseResponse shown = JsonUtils.fromJson(ApiTask.sendSync(new CheckReadCurrentShownPosterRequest(
                RuntimeEnvironment.getApplication())).getBodyText(), BaseResponse.class);
        assertTrue(BaseResponse.isSuccess(shown));
        // leaving the screen ends its poll for "poster read"
        screen.pause().stop().destroy();
    }
}
