package com.prilenor.tv.module.program.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilenor.tv.R;
import com.prilenor.tv.module.weex.CommonWeexActivity;
import com.prilenor.tv.server.BackendServer;
import com.talrizo.core.bean.UserRoles;
import com.talrizo.core.cache.SimpleCache;
import com.talrizo.core.config.UserSession;
import com.talrizo.core.net.CoreTestEnv;
import com.talrizo.core.user.cache.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program screens on the backend stand-in: the detail with its lessons (free 1001, paid 1003),
 * the preview, the description and the one-song detail (free 11, locked 13).
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramScreensTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(BackendServer.configuredPort());
        CoreTestEnv.start();
    }

    @After
    public void tearDown() {
        // The logged-in user and the membership deadline outlive a test. Resetting them stops a
        // login or membership leaking into the next test.
        UserSession.getInstance().resetCurrentUser();
        // A deadline of 0 lies in the past, so the user is no longer a member.
        SimpleCache.getInstance().putLong("KEYSC_L_PAYMEMBER_DEADLINE", 0L);
        backend.stop();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        // idle() runs only tasks already due and does not advance the clock. The 20 sleeps of 100
        // ms give requests about 2 s to answer.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return screen;
    }

    private static Intent program(int id) {
        return new Intent().putExtra("KEY_I_PROGRAM_ID", id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The next screen the app started of the given class (others, such as the login, are passed over). */
    /** The member payment: while the stand-in's promotion runs, it opens the promotion's page. */
    private static void startedPayment() {
        // The payment opens the web screen; the url extra is checked to end with the promotion
        // script.
        assertTrue(started(CommonWeexActivity.class.getName()).getStringExtra("url").endsWith("/web/promotion.js"));
    }

    private static Intent started(String className) {
        Intent next;
        // Each call consumes the started screens it reads. Screens passed over are gone for later
        // calls. An empty queue fails.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(className)) {
                return next;
            }
        }
        throw new AssertionError("not started: " + className);
    }

    private static void logIn() {
        // Only the id is set; no login request is made.
        UserRoles user = new UserRoles();
        user.setId(10001);
        UserSession.getInstance().setCurrentUser(user);
    }

    @Test
    public void detailListsTheLessonsAndAFreeOneAsksForLoginThenPlays() throws Exception {
        YogaProgramDetailActivity detail = open(YogaProgramDetailActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("osyg://com.prilenor.tv/program?id=1001")));
        assertEquals("Morning Wake-up Flow", text(detail, R.id.program_name));
        assertEquals("时间：3课时", text(detail, R.id.time));
        ViewGroup grid = (ViewGroup) detail.findViewById(R.id.gridView);
        assertEquals(3, grid.getChildCount());
        // While logged out, the first lesson of this free program shows the lock.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.lock_Img).getVisibility());

        grid.getChildAt(0).performClick();
        started("com.prilenor.tv.module.user.WeChatLoginActivity");

        logIn();
        // Once logged in, the second lesson opens the player with its daily id 100102.
        grid.getChildAt(1).performClick();
        Intent player = started("com.prilenor.tv.module.player.video.VideoPlayerActivity");
        assertEquals(1001, player.getIntExtra("KEY_I_PROGRAM_ID", -1));
        assertEquals(100102, player.getIntExtra("KEY_I_DAILY_ID", -1));

        detail.findViewById(R.id.program_layout).performClick();
        Intent desc = started(YogaProgramDescInfoActivity.class.getName());
        assertEquals("Gentle stretches to start the day.", desc.getStringExtra("KEY_S_PROGRAM_DESC"));
    }

    @Test
    public void aPaidLessonGoesToPaymentAndMembersSeeNoLocks() throws Exception {
        logIn();
        YogaProgramDetailActivity paid = open(YogaProgramDetailActivity.class, program(1003));
        ((ViewGroup) paid.findViewById(R.id.gridView)).getChildAt(0).performClick();
        startedPayment();

        // 86400000 ms is 24 h, so the deadline lies one day ahead and the user counts as a member.
        SimpleCache.getInstance().putLong("KEYSC_L_PAYMEMBER_DEADLINE", System.currentTimeMillis() + 86400000L);
        // The lock state is checked on a screen opened after the deadline is set.
        YogaProgramDetailActivity member = open(YogaProgramDetailActivity.class, program(1003));
        ViewGroup grid = (ViewGroup) member.findViewById(R.id.gridView);
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.lock_Img).getVisibility());
        // The member button is hidden as INVISIBLE, not GONE, so it still takes up its space.
        assertEquals(View.INVISIBLE, member.findViewById(R.id.paymember).getVisibility());
    }

    @Test
    public void previewSellsTheLessonsAndHandsAMemberOnToTheDetail() throws Exception {
        YogaProgramPreviewActivity preview = open(YogaProgramPreviewActivity.class, program(1002));
        assertEquals("课程共2节", text(preview, R.id.video_count));
        ViewGroup grid = (ViewGroup) preview.findViewById(R.id.gridView);
        grid.getChildAt(1).performClick();
        startedPayment();

        SimpleCache.getInstance().putLong("KEYSC_L_PAYMEMBER_DEADLINE", System.currentTimeMillis() + 86400000L);
        // The looper is not run after setup(), so the hand-on to the detail must already be
        // recorded when setup() returns.
        Robolectric.buildActivity(YogaProgramPreviewActivity.class, program(1002)).setup();
        assertEquals(1002, started(YogaProgramDetailActivity.class.getName()).getIntExtra("KEY_I_PROGRAM_ID", -1));
    }

    @Test
    public void descriptionShowsTheTextAndClosesWithoutOne() throws Exception {
        Intent intent = new Intent().putExtra("KEY_S_PROGRAM_TITLE", "Title").putExtra("KEY_S_PROGRAM_DESC", "Long text");
        YogaProgramDescInfoActivity desc = open(YogaProgramDescInfoActivity.class, intent);
        assertEquals("Title", text(desc, R.id.program_name));
        assertEquals("Long text", text(desc, R.id.program_info));
        // Without the title and description extras, the screen finishes itself.
        assertTrue(open(YogaProgramDescInfoActivity.class, new Intent()).isFinishing());
    }

    @Test
    public void oneSongShowsItsFlowAndALockedOneGoesToPayment() throws Exception {
        YogaOneSongDetailActivity free = open(YogaOneSongDetailActivity.class, program(11));
        assertEquals("Sunrise Song", text(free, R.id.program_title));
        assertEquals("One song, one flow", text(free, R.id.music_name));
        assertEquals("时间：04分钟", text(free, R.id.time));
        assertEquals("播放完整教学视频", text(free, R.id.vip));
        // Opening the song also fills the user cache with user 203.
        assertEquals("Ava", UserManager.getInstance().getUser(203).getUsername());
        free.findViewById(R.id.vip).performClick();
        started("com.prilenor.tv.module.user.WeChatLoginActivity");

        // Song 13 is locked, so the button's text and its click both lead to payment.
        YogaOneSongDetailActivity locked = open(YogaOneSongDetailActivity.class, program(13));
        assertEquals("开通会员尊享课程", text(locked, R.id.vip));
        locked.findViewById(R.id.vip).performClick();
        startedPayment();
    }
}
