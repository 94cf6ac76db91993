package com.prilenor.tv.module.player.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilenor.tv.R;
import com.prilenor.tv.module.video.finish.DakaActivity;
import com.prilenor.tv.server.BackendServer;
import com.prilenor.tv.ui.video.VideoView;
import com.talrizo.core.advert.AdvertManager;
import com.talrizo.core.bean.Advertisement;
import com.talrizo.core.bean.response.AdvertListResponse;
import com.talrizo.core.cache.SimpleCache;
import com.talrizo.core.config.SystemConfig;
import com.talrizo.core.download.DownloadManager;
import com.talrizo.core.net.CoreTestEnv;
import com.talrizo.core.video.VideoManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The player on the backend stand-in: program 1001's first lesson is daily 100101, video 501; the
 * stand-in serves a pre-roll and a post-roll advert and two CDN lines (its own address and localhost). Robolectric's
 * VideoView stands in for the TV's decoder: the tests prepare, seek and end it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    private BackendServer backend;
    private String base;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(BackendServer.configuredPort());
        base = "http://127.0.0.1:" + backend.getPort();
        CoreTestEnv.start();
        // as in a new process: the download groups of an earlier test point into its storage, which is gone
        ((Collection<?>) ReflectionHelpers.getField(DownloadManager.getInstance(), "downloadInfos")).clear();
        // and no registration time of an earlier test's account
        SimpleCache.getInstance().clear();
        final boolean[] fetched = new boolean[1];
        SystemConfig.getInstance().fetchConfig(RuntimeEnvironment.getApplication(), ok -> fetched[0] = true);
        until(() -> fetched[0]);
    }

    @After
    public void tearDown() {
        VideoManager.getInstance().setCurrentCdn(null);
        backend.stop();
    }

    private VideoPlayerActivity open(Intent intent) throws Exception {
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        settle();
        return player;
    }

    private VideoPlayerActivity openVideo502() throws Exception {
        VideoPlayerActivity player = open(new Intent().putExtra("KEY_O_VIDEO_BEAN",
                "{\"id\":502,\"title\":\"Wake-up 2\",\"time\":620,\"kcal\":45,\"url\":\"" + base + "/media/v502.mp4\"}"));
        until(() -> player.getPlayingUrl() != null);
        return player;
    }

    /** Runs the main looper, a frame at a time, while the requests and the app's timer thread answer. */
    private static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(50);
        }
    }

    /** Runs the main looper, a frame at a time, until the condition holds; fails after 10 s. */
    private static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    private static ShadowVideoView decoder(VideoPlayerActivity player, int id) {
        return shadowOf((android.widget.VideoView) player.findViewById(id));
    }

    private static void key(VideoPlayerActivity player, int code) {
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    @Test
    public void aLessonPlaysThenItsEndShowsThePostRollAdvertThenPostsThePlayAndOpensTheCheckInOfThatLesson() throws Exception {
        VideoPlayerActivity player = open(new Intent().putExtra("KEY_I_PROGRAM_ID", 1001).putExtra("KEY_I_DAILY_ID", 100101));
        until(() -> player.getPlayingUrl() != null);
        ShadowVideoView decoder = decoder(player, R.id.videoView);
        assertEquals(base + "/media/v501.mp4", decoder.getVideoURIString());

        decoder.setDuration(600000);
        decoder.getOnPreparedListener().onPrepared(new MediaPlayer());
        settle();
        assertTrue(((VideoView) player.findViewById(R.id.videoView)).isPlaying());

        // the decoder reaches the end (the views pass on no end within half a second of their start)
        Thread.sleep(600);
        decoder.getOnCompletionListener().onCompletion(new MediaPlayer());
        // the post-roll advert's image counts down its five seconds before the check-in
        until(() -> player.findViewById(R.id.advImage) != null);
        TextView left = (TextView) player.findViewById(R.id.leftTimeContainer).findViewById(R.id.leftTime);
        until(() -> "3".equals(left.getText().toString()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Intent[] checkIn = new Intent[1];
        until(() -> (checkIn[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(DakaActivity.class.getName(), checkIn[0].getComponent().getClassName());
        assertEquals(1001, checkIn[0].getIntExtra("KEY_I_PROGRAM_ID", 0));
        assertEquals(100101, checkIn[0].getIntExtra("KEY_I_VIDEO_ID", 0));
        assertEquals("Morning Wake-up Flow", checkIn[0].getStringExtra("KEY_S_TITLE"));
        assertEquals(600, checkIn[0].getIntExtra("KEY_I_SECOND", 0));
        assertEquals(40, checkIn[0].getIntExtra("KEY_I_KCAL", 0));
        // the stand-in's id of the recorded play
        assertTrue(checkIn[0].getLongExtra("KEY_L_UTHID", 0) > 0);
        assertTrue(player.isFinishing());
    }

    @Test
    public void thePreRollAdvertIsDownloadedAtItsFirstShowingAndCountsDownBeforeTheVideoAtTheNext() throws Exception {
        DownloadManager downloads = DownloadManager.getInstance();
        File advert = new File(downloads.buildFilePath(downloads.getVideoDir().getAbsolutePath(), base + "/media/adv-pre-1.mp4"));
        // not yet downloaded: the video plays at once, and the advert's video is fetched
        VideoPlayerActivity first = openVideo502();
        assertEquals(null, first.findViewById(R.id.advVideo));
        until(advert::exists);
        // the download is tracked, so its progress is saved and found again
        assertNotNull(downloads.findInfo(base + "/media/adv-pre-1.mp4"));
        first.finish();

        VideoPlayerActivity player = open(new Intent().putExtra("KEY_O_VIDEO_BEAN",
                "{\"id\":502,\"title\":\"Wake-up 2\",\"time\":620,\"kcal\":45,\"url\":\"" + base + "/media/v502.mp4\"}"));
        until(() -> player.findViewById(R.id.advVideo) != null);
        ShadowVideoView advDecoder = decoder(player, R.id.advVideo);
        assertEquals(advert.getAbsolutePath(), advDecoder.getVideoPath());
        assertEquals(null, player.getPlayingUrl());

        advDecoder.setDuration(3000);
        advDecoder.getOnPreparedListener().onPrepared(new MediaPlayer());
        TextView left = (TextView) player.findViewById(R.id.leftTimeContainer).findViewById(R.id.leftTime);
        until(() -> "2".equals(left.getText().toString()));

        ((android.widget.VideoView) player.findViewById(R.id.advVideo)).seekTo(2600);
        until(() -> player.getPlayingUrl() != null);
        assertEquals(null, player.findViewById(R.id.advVideo));
        assertEquals(base + "/media/v502.mp4", decoder(player, R.id.videoView).getVideoURIString());
    }

    @Test
    public void thePreRollAdvertIsNotForAnAccountRegisteredHereInTheLastThreeDays() throws Exception {
        long day = 24 * 3600 * 1000L;
        List<Integer> adverts = new ArrayList<>();
        for (long registered : new long[]{System.currentTimeMillis() - day, System.currentTimeMillis() - 4 * day}) {
            SimpleCache.getInstance().putLong("KEYSC_L_REGIST_TIME", registered);
            AdvertListResponse[] answer = new AdvertListResponse[1];
            AdvertManager.getInstance().loadAdvertForOldUser(RuntimeEnvironment.getApplication(),
                    Advertisement.AdvPositionYogaVideoPrefixTv, null, (request, http, resp) -> answer[0] = resp);
            until(() -> answer[0] != null);
            adverts.add(answer[0].getAdvers().size());
        }
        assertEquals("[0, 1]", adverts.toString());
    }

    @Test
    public void dPadLeftSeeksBackTwoPercentOfTheVideoButAtLeastFiveSecondsAndNotBeforeItsStart() throws Exception {
        VideoPlayerActivity player = openVideo502();
        ShadowVideoView decoder = decoder(player, R.id.videoView);
        VideoView video = (VideoView) player.findViewById(R.id.videoView);

        decoder.setDuration(600000);
        video.seekTo(100000);
        key(player, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(88000, video.getCurrentPosition());

        decoder.setDuration(100000);
        key(player, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(83000, video.getCurrentPosition());
        video.seekTo(3000);
        key(player, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, video.getCurrentPosition());
    }

    @Test
    public void menuOpensTheSettingsAndAnotherCdnLineMovesTheVideoToThatHost() throws Exception {
        VideoPlayerActivity player = openVideo502();
        key(player, KeyEvent.KEYCODE_MENU);
        settle();
        View cdnItem = player.findViewById(R.id.video_cdn_layout);
        assertNotNull(cdnItem);
        assertEquals(View.VISIBLE, cdnItem.getVisibility());
        assertEquals("默认线路", ((TextView) player.findViewById(R.id.cdnTitleText)).getText().toString());
        assertTrue(player.findViewById(R.id.video_hd_layout).isShown());
        assertTrue(player.findViewById(R.id.video_player_layout).isShown());

        cdnItem.performClick();
        settle();
        ViewGroup lines = (ViewGroup) player.findViewById(R.id.cdn_layout);
        assertEquals(2, lines.getChildCount());
        View line2 = lines.getChildAt(1);
        assertEquals("Line 2", ((TextView) line2.findViewById(R.id.cdn_item)).getText().toString());
        line2.performClick();
        settle();

        assertEquals("http://localhost:" + backend.getPort() + "/media/v502.mp4", player.getPlayingUrl());
        assertEquals(player.getPlayingUrl(), decoder(player, R.id.videoView).getVideoURIString());
        assertEquals("Line 2", player.getCurrentCdn().getName());
        // the choice closes the menu
        assertTrue(!cdnItem.isShown());
    }
}
