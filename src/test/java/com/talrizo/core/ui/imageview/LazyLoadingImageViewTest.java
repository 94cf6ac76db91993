package com.talrizo.core.ui.imageview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.prilenor.tv.server.BackendServer;
import com.talrizo.core.util.MediaUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LazyLoadingImageViewTest {

    private BackendServer server;
    private Activity activity;
    private LazyLoadingImageView view;
    /**
     * A Boolean, so null means no answer yet; awaitResult loops on that.
     */
    private Boolean got;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(BackendServer.configuredPort());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new LazyLoadingImageView(activity);
        view.setImageGotListener(new LazyLoadingImageView.OnImageGotListener() {
            public void onImageGot(LazyLoadingImageView imageView, boolean result) {
                got = result;
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void awaitResult() throws InterruptedException {
        // At most 100 rounds of 50 ms, about 5 s of wall time and of looper time.
        for (int i = 0; i < 100 && got == null; i++) {
            // Picasso's dispatcher batches results for 200 ms of the looper clock
            Thread.sleep(50);
            // The main looper runs queued callbacks only as its clock is advanced, so Picasso's
            // result never reaches the view without this.
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void serverImageReplacesThePlaceholder() throws Exception {
        view.setImageDrawable(new ColorDrawable(0xff00ff00));
        String url = "http://127.0.0.1:" + server.getPort() + "/images/program-3.png";
        view.loadImageDefault(url, "240");
        // the old picture is cleared at once, and the image comes when Picasso has it
        assertNull(view.getDrawable());
        assertFalse(view.isLoaded());
        assertEquals(url, view.getUrl());

        awaitResult();
        assertEquals(Boolean.TRUE, got);
        assertTrue(view.isLoaded());
        Drawable image = view.getDrawable();
        assertNotNull(image);
        assertEquals(64, image.getIntrinsicWidth());
    }

    @Test
    public void failedLoadIsReportedAndASavedMediaFileComesFirst() throws Exception {
        String url = "http://127.0.0.1:" + server.getPort() + "/missing/cover";
        // A path the backend has no image for, so the first load must report false.
        view.loadImage(url, "");
        awaitResult();
        assertEquals(Boolean.FALSE, got);
        assertFalse(view.isLoaded());

        // The file goes where MediaUtils keys this URL; the URL still fails on the server, so
        // success on the second load can only come from the saved file.
        File saved = new File(MediaUtils.getMediaFilePath(activity, MediaUtils.toMediaKey(url)));
        saved.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(saved);
        // 20 by 10 pixels, so its width of 20 tells it apart from any served image.
        Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Reset, or awaitResult would return at once on the first load's answer.
        got = null;
        view.loadImage(url, "");
        awaitResult();
        assertEquals(Boolean.TRUE, got);
        assertEquals(20, view.getDrawable().getIntrinsicWidth());
    }
}
