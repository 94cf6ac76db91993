package com.prilenor.tv.ui.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.prilenor.tv.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoControlTest {

    private final List<String> events = new ArrayList<String>();
    private VideoView video;
    private VideoControl control;
    private ShadowVideoView player;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        video = new VideoView(activity);
        control = new VideoControl(activity);
        root.addView(video);
        root.addView(control);
        activity.setContentView(root);
        control.setControlListener(new VideoControlListener() {
            public void onPrepared() { events.add("ready"); }
            public void onPlayStarted() { events.add("play"); }
            public void onPlayPaused() { events.add("pause"); }
            public void onPlayCompleted() { events.add("end"); }
            public void onProgressChanged(int total, int current) { events.add("progress " + total + " " + current); }
            public void onPlayError() { events.add("error"); }
        });
        control.setVideoView(video);
        video.setVideoPath("/sdcard/lesson.mp4");
        player = shadowOf(video);
        player.setDuration(200000);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void controlsStartPauseAndSeekThePlayerAndReportProgress() throws Exception {
        assertEquals(View.VISIBLE, control.findViewById(R.id.progressBar).getVisibility());
        player.getOnPreparedListener().onPrepared(new MediaPlayer());
        idle(10);
        assertEquals("ready", events.get(0));
        assertEquals(View.GONE, control.findViewById(R.id.progressBar).getVisibility());

        control.play();
        assertTrue(video.isPlaying());
        assertTrue(control.isPlaying());
        control.seekToPercent(50);
        assertEquals(100000, video.getCurrentPosition());

        // the 500 ms poll moves the seek bar and reports total and position
        for (int i = 0; i < 40 && !events.contains("progress 200000 100000"); i++) {
            Thread.sleep(100);
            idle(100);
        }
        assertTrue(events.toString(), events.contains("progress 200000 100000"));
        assertEquals(50, control.getProgress());

        control.pause();
        assertFalse(video.isPlaying());
        assertFalse(control.isPlaying());
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        assertTrue(events.containsAll(java.util.Arrays.asList("play", "pause")));
    }

    @Test
    public void completionAndErrorSwapTheButtonsBack() throws Exception {
        player.getOnPreparedListener().onPrepared(new MediaPlayer());
        control.play();
        Thread.sleep(600);
        idle(600);
        player.getOnCompletionListener().onCompletion(new MediaPlayer());
        assertTrue(events.toString(), events.contains("end"));
        assertFalse(control.isPlaying());

        control.play();
        assertTrue(player.getOnErrorListener().onError(new MediaPlayer(), 1, 0));
        assertTrue(events.contains("error"));
        assertFalse(video.isPlaying());
    }
}
