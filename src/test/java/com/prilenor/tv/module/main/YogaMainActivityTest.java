package com.prilenor.tv.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilenor.tv.R;
import com.prilenor.tv.module.exit.ExitAppActivity;
import com.prilenor.tv.module.meditation.detail.YogaMeditationPreviewActivity;
import com.prilenor.tv.module.player.video.VideoPlayerActivity;
import com.prilenor.tv.module.program.detail.YogaOneSongDetailActivity;
import com.prilenor.tv.module.program.detail.YogaProgramDetailActivity;
import com.prilenor.tv.module.user.WeChatLoginActivity;
import com.prilenor.tv.server.BackendServer;
import com.talrizo.core.a.program.TrainPlanManager;
import com.talrizo.core.cache.info.InfoCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The main screen with the rows the backend stand-in fills, driven by the remote's keys. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class YogaMainActivityTest {

    private BackendServer backend;
    /**
     * Set by open() or by a test itself; press, focused and nextScreen all act on it.
     */
    private YogaMainActivity main;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(BackendServer.configuredPort());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private void open() throws InterruptedException {
        main = Robolectric.buildActivity(YogaMainActivity.class).setup().get();
        settle();
    }

    /** Runs the main looper while the app's requests come back. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of idle plus a 100 ms sleep, about two seconds: replies arrive on other
        // threads and post to the main looper, which idle() then runs. A slower server leaves rows
        // empty at the asserts.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private void press(int... keyCodes) throws InterruptedException {
        for (int keyCode : keyCodes) {
            // Each key sends down and up, then settles, so focus moves and any loading it starts
            // finish before the next key.
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
            settle();
        }
    }

    private boolean focused(int id) {
        return main.findViewById(id).isFocused();
    }

    private Intent nextScreen(Class<?> expected) {
        // Takes the intent off the queue; throws a NullPointerException if nothing was started.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void theRowWithTheFocusGetsTheKeysAndBackAsksToExit() throws Exception {
        open();
        assertTrue(focused(R.id.train_plan));
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(focused(R.id.one_song));
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(focused(R.id.train_plan));
        // From train_plan, two DOWN presses pass one_song and land on recent.
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(focused(R.id.recent));

        press(KeyEvent.KEYCODE_BACK);
        nextScreen(ExitAppActivity.class);
    }

    @Test
    public void theTrainRowShowsTheProgramsWithTheirFlagsAndOkOpensTheDetail() throws Exception {
        open();
        ViewGroup grid = (ViewGroup) main.findViewById(R.id.train_container).findViewById(R.id.gridView);
        View first = grid.getChildAt(0);
        View second = grid.getChildAt(1);
        assertEquals("Morning Wake-up Flow", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.flag_free).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.flag_lock).getVisibility());

        press(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        // The -1 default makes a missing extra fail the assert.
        assertEquals(1001, nextScreen(YogaProgramDetailActivity.class).getIntExtra("KEY_I_PROGRAM_ID", -1));
    }

    @Test
    public void okOnTheOneSongRowOpensTheOneSongDetail() throws Exception {
        open();
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(11, nextScreen(YogaOneSongDetailActivity.class).getIntExtra("KEY_I_PROGRAM_ID", -1));
    }

    @Test
    public void anEmptyRecentRowLeadsToTheTrainRow() throws Exception {
        // The controller is kept to take the same activity through stop and restart later.
        ActivityController<YogaMainActivity> controller = Robolectric.buildActivity(YogaMainActivity.class).setup();
        main = controller.get();
        settle();
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_layout).getVisibility());
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(focused(R.id.train_plan));

        // back from playing a lesson, the row lists it and is no longer empty
        TrainPlanManager.getInstance().recordVideoPlay(RuntimeEnvironment.getApplication(), 501);
        // Returning through restart and resume makes the screen read the recent plays again.
        controller.pause().stop().restart().start().resume();
        settle();
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(nextScreen(VideoPlayerActivity.class).getStringExtra("KEY_O_VIDEO_BEAN").contains("501"));
    }

    @Test
    public void theKeysReachTheMeditationRowAndOkOpensTheMeditation() throws Exception {
        // Seven DOWN presses from train_plan; a row added or removed in between changes the count.
        open();
        // train, one-song, recent, profile, the promotion banner, app recommendations, their grid, then the meditations
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        View column = ((ViewGroup) main.findViewById(R.id.meditation_container).findViewById(R.id.gridView)).getChildAt(0);
        assertTrue(column.isFocused());
        assertEquals("Sleep Well", ((TextView) column.findViewById(R.id.item1).findViewById(R.id.title)).getText().toString());

        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(1, nextScreen(YogaMeditationPreviewActivity.class).getIntExtra("KEY_I_MEDITATION_ID", -1));
    }

    @Test
    public void theBonusRowShowsTheStartRecommendationsAndOkOpensOne() throws Exception {
        // what the splash preloads
        InfoCache.getInstance().loadHeadRecommend(RuntimeEnvironment.getApplication(), null);
        InfoCache.getInstance().loadSecondRecommend(RuntimeEnvironment.getApplication(), null);
        // Settled before open so both recommendations are cached when the main screen builds its
        // bonus row.
        settle();
        open();
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.bonus_container).findViewById(R.id.gridView)).getChildCount());

        // Focus is set directly on app_recommend; one DOWN then reaches the bonus grid.
        assertTrue(main.findViewById(R.id.app_recommend).requestFocus());
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(1001, nextScreen(YogaProgramDetailActivity.class).getIntExtra("KEY_I_PROGRAM_ID", -1));
    }

    @Test
    public void aRecentPlayShowsInTheRecentRowAndOkPlaysIt() throws Exception {
        // Recorded before open, so the row is filled when the screen first loads.
        TrainPlanManager.getInstance().recordVideoPlay(RuntimeEnvironment.getApplication(), 501);
        open();
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        View recent = ((ViewGroup) main.findViewById(R.id.recent_container).findViewById(R.id.gridView)).getChildAt(0);
        assertEquals("Wake-up 1: Breath and spine", ((TextView) recent.findViewById(R.id.item1).findViewById(R.id.video_title)).getText().toString());

        press(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(nextScreen(VideoPlayerActivity.class).getStringExtra("KEY_O_VIDEO_BEAN").contains("501"));
    }

    @Test
    public void theMembershipPanelShowsTheProductsAndABuyWhileLoggedOutAsksForTheWeChatLogin() throws Exception {
        open();
        assertEquals("¥198/年", ((TextView) main.findViewById(R.id.one_year)).getText().toString());
        assertEquals("¥25/月", ((TextView) main.findViewById(R.id.one_month)).getText().toString());

        // With no login, buying from the panel starts the login screen, as on the member page.
        assertTrue(main.findViewById(R.id.one_year_layout).requestFocus());
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        nextScreen(WeChatLoginActivity.class);
    }
}
