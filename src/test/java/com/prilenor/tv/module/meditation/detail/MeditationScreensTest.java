package com.prilenor.tv.module.meditation.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilenor.tv.R;
import com.prilenor.tv.app.Navigator;
import com.prilenor.tv.module.weex.CommonWeexActivity;
import com.prilenor.tv.server.BackendServer;
import com.talrizo.core.cache.SimpleCache;
import com.talrizo.core.net.CoreTestEnv;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowView;

/**
 * The meditation screens on the backend stand-in (plan 1 holds meditations 21 and 22). The TV's
 * decoder is Robolectric's media player: every audio lasts ten minutes here.
 */
@RunWith(RobolectricTestRunner.class)
public class MeditationScreensTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(BackendServer.configuredPort());
        CoreTestEnv.start();
        // Every source reports 600000 ms, ten minutes, with no preparation delay, so the progress
        // and countdown below are exact.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // Robolectric runs a started view animation through on the app's clock; the turning and
        // drifting pictures must not move the clock (and with it the media position).
        ShadowView.setUseRealViewAnimations(true);
    }

    @After
    public void tearDown() {
        // Static setting: put back to its default so later tests in this JVM run animations as
        // usual.
        ShadowView.setUseRealViewAnimations(false);
        // The deadline is reset to 0 so a membership set in one test does not make the next one a
        // member.
        SimpleCache.getInstance().putLong("KEYSC_L_PAYMEMBER_DEADLINE", 0L);
        backend.stop();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return screen;
    }

    /** Runs the main looper while the requests and the app's timer thread answer. */
    private static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    /** Lets the app's clock run (the media position follows it), then the timer thread catch up. */
    private static void play(long millis) throws Exception {
        // idleFor moves the looper's clock forward, running every message due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The next screen the app started of the given class, or null (others, such as the login, are passed over). */
    private static Intent next(String className) {
        Intent next;
        // Reads the application's queue, so screens started from any activity appear; non-matching
        // intents are discarded and later calls will not see them.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(className)) {
                return next;
            }
        }
        return null;
    }

    private static Intent started(String className) {
        Intent next = next(className);
        assertNotNull("not started: " + className, next);
        return next;
    }

    private static Intent plan(int id) {
        return new Intent().putExtra("KEY_I_MEDITATION_ID", id);
    }

    @Test
    public void detailListsThePlansMeditationsAndOpensTheAudioOfADay() throws Exception {
        YogaMeditationDetailActivity detail = open(YogaMeditationDetailActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("yoga://tv.app.example/meditation?id=1")));
        assertEquals("Sleep Well", text(detail, R.id.meditation_name));
        assertEquals("Mia", text(detail, R.id.audio_author));
        ViewGroup grid = (ViewGroup) detail.findViewById(R.id.gridView);
        assertEquals(2, grid.getChildCount());
        assertEquals("-- Day 2 --", ((TextView) grid.getChildAt(1).findViewById(R.id.date)).getText().toString());

        // The day index is zero-based: the second day opens meditation 22 with index 1.
        grid.getChildAt(1).performClick();
        Intent audio = started(YogaMeditationAudioActivity.class.getName());
        assertEquals(22, audio.getIntExtra("KEY_I_MEDITATION_ID", -1));
        assertEquals(1, audio.getIntExtra("KEY_I_DAY_INDEX", -1));
    }

    @Test
    public void aPlanOpensThePreviewForNonMembersAndTheDetailForMembers() throws Exception {
        YogaMeditationDetailActivity screen = open(YogaMeditationDetailActivity.class, plan(1));
        // With no deadline stored the user is not a member and gets the preview; a deadline one
        // day ahead (86400000 ms) makes a member.
        Navigator.openMeditation(screen, 2);
        assertEquals(2, started(YogaMeditationPreviewActivity.class.getName()).getIntExtra("KEY_I_MEDITATION_ID", -1));

        SimpleCache.getInstance().putLong("KEYSC_L_PAYMEMBER_DEADLINE", System.currentTimeMillis() + 86400000L);
        Navigator.openMeditation(screen, 2);
        started(YogaMeditationDetailActivity.class.getName());
    }

    @Test
    public void previewPlaysTheFirstAudioForTwoMinutesThenAsksToPay() throws Exception {
        YogaMeditationPreviewActivity preview = open(YogaMeditationPreviewActivity.class, plan(1));
        assertEquals("Sleep Well", text(preview, R.id.program_name));
        assertEquals(2, ((ViewGroup) preview.findViewById(R.id.gridView)).getChildCount());

        // The preview limit is two minutes (120 s): after 110 s nothing is started, after 121 s
        // the payment is.
        play(110000);
        assertNull(next(CommonWeexActivity.class.getName()));
        play(11000);
        // the member payment: while the stand-in's promotion runs, it opens the promotion's page
        assertTrue(started(CommonWeexActivity.class.getName()).getStringExtra("url").endsWith("/web/promotion.js"));
    }

    @Test
    public void audioCountsDownWhilePlayingAndOkPausesIt() throws Exception {
        // The plan detail is opened first, as when the audio is reached from its day list.
        open(YogaMeditationDetailActivity.class, plan(1));
        Intent intent = plan(21).putExtra("KEY_I_DAY_INDEX", 0);
        YogaMeditationAudioActivity audio = open(YogaMeditationAudioActivity.class, intent);
        assertEquals("Body scan", text(audio, R.id.title));
        assertEquals("-- Day 1 --", text(audio, R.id.date));

        // The first 1.5 s lets playback begin; then 60 s of 600 s gives progress 10 and 540 s
        // left, 09:00, or 08:59 if one more tick has run.
        play(1500);
        play(60000);
        assertEquals(10, ((ProgressBar) audio.findViewById(R.id.progress_bar)).getProgress());
        assertTrue(text(audio, R.id.time).matches("09:00|08:59"));

        // Only ACTION_DOWN is sent; OK pauses, so another minute leaves the progress at 10.
        audio.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        play(60000);
        assertEquals(10, ((ProgressBar) audio.findViewById(R.id.progress_bar)).getProgress());

        // OK again resumes; 541 s more runs past the remaining 540 s and the screen closes at the
        // end.
        audio.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        play(541000);
        assertTrue(audio.isFinishing());
    }
}
