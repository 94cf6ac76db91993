package com.prilenor.tv.ui.video.ijkplayer;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.prilenor.tv.R;
import com.prilenor.tv.ui.video.VideoControlListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IjkVideoControlTest {

    private final List<String> events = new ArrayList<String>();

    @Test
    public void controlsPlayAFileThroughThePlayerStandIn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        VideoView video = new VideoView(activity);
        VideoControl control = new VideoControl(activity);
        root.addView(video);
        root.addView(control);
        activity.setContentView(root);
        control.setControlListener(new VideoControlListener() {
            public void onPrepared() { events.add("ready"); }
            public void onPlayStarted() { events.add("play"); }
            public void onPlayPaused() { events.add("pause"); }
            public void onPlayCompleted() { events.add("end"); }
            public void onProgressChanged(int total, int current) { }
            public void onPlayError() { events.add("error"); }
        });
        control.setVideoView(video);
        video.setLoop(true);
        video.setVideoPath("/sdcard/advert.mp4");

        // the ijk view plays through Android's VideoView
        ShadowVideoView player = shadowOf((android.widget.VideoView) video.getChildAt(0));
        assertEquals("/sdcard/advert.mp4", player.getVideoPath());
        player.setDuration(30000);
        MediaPlayer mp = new MediaPlayer();
        player.getOnPreparedListener().onPrepared(mp);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ready", events.get(0));
        assertTrue(mp.isLooping());
        assertEquals(View.GONE, control.findViewById(R.id.progressBar).getVisibility());

        control.play();
        assertTrue(video.isPlaying());
        control.seekToPercent(40);
        assertEquals(12000, video.getCurrentPosition());
        control.pause();
        assertFalse(video.isPlaying());
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());

        assertTrue(player.getOnErrorListener().onError(mp, 1, 0));
        assertEquals("[ready, play, pause, pause, error]", events.toString());
    }
}
