package com.prilenor.tv.module.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prilenor.tv.R;
import com.prilenor.tv.app.Navigator;
import com.prilenor.tv.server.BackendServer;
import com.talrizo.core.app.EventBus;
import com.talrizo.core.bean.response.UserResponse;
import com.talrizo.core.account.AccountManager;
import com.talrizo.core.module.AppHelper;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.CoreTestEnv;
import com.talrizo.core.net.HttpResponse2;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fixture of the account screens' tests: the backend stand-in, the app's start work (what the main
 * screen runs before any account screen opens), the screens started as the system starts them, and
 * the toasts they show.
 */
final class AccountScreens extends ExternalResource {

    /**
     * Package-private so tests can reach the backend and the context.
     */
    BackendServer backend;
    Context app;
    /**
     * Every screen started through this fixture is closed in after().
     */
    private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

    /** A login schedules more work 3 and 5 s later (AccountManager.onLoginSuccess); a test waits for it. */
    private static final long LOGIN_AFTERMATH_MS = 5500;
    /**
     * Volatile, because the login event may be delivered on another thread than the one reading it
     * in after().
     */
    private static volatile long lastLogin;
    private static final EventBus.EventListener LOGIN_CLOCK = new EventBus.EventListener() {
        @Override
        public void onEvent(String event, Object data) {
            lastLogin = System.currentTimeMillis();
        }
    };

    @Override
    protected void before() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = BackendServer.start(BackendServer.configuredPort());
        EventBus.getInstance().register(LOGIN_CLOCK, "NOTIFICATION_LOGIN");
        // The start refresh posts the program stats update, which closes an open login page; on
        // the TV it has run before any account screen shows.
        final AtomicBoolean done = new AtomicBoolean(AppHelper.appActive);
        EventBus.EventListener listener = new EventBus.EventListener() {
            @Override
            public void onEvent(String event, Object data) {
                done.set(true);
            }
        };
        // Registered before initApp, so the update cannot be posted before the listener is in
        // place.
        EventBus.getInstance().register(listener, "NOTIFICATION_TV_PROGRAM_STATS_UPDATE");
        Navigator.initApp(app);
        CoreTestEnv.waitFor(done::get);
        // Unregistered, so later stats updates do not touch this test's flag.
        EventBus.getInstance().unregister(listener);
    }

    <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setClass targets the screen the way the system's start would.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent.setClass(app, type)).setup();
        started.add(controller);
        return controller;
    }

    <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent()).get();
    }

    /**
     * Ends the screens (their polls stop with them), the work a login left running, the session
     * and the stand-in, so that none of it reaches the next test's screens.
     */
    @Override
    protected void after() {
        // Waits until 5.5 s after the last login event, so the follow-ups at 3 s and 5 s run
        // before the screens close. With no recent login the loop is skipped.
        while (System.currentTimeMillis() < lastLogin + LOGIN_AFTERMATH_MS) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting.
                Thread.currentThread().interrupt();
                break;
            }
        }
        for (ActivityController<?> controller : started) {
            controller.close();
        }
        // Logs out before stopping the backend, so the next test starts with no session.
        AppHelper.logout(app);
        backend.stop();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Enter pressed on a field, down and up. */
    static void enter(Activity activity, int id) {
        View field = activity.findViewById(id);
        // The Enter key goes to the focused view, so the field takes focus first.
        field.requestFocus();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /** Waits a while for a toast with this text and gives the text of the last toast. */
    static String toast(String expected) throws Exception {
        // Gives up after 5 s but still returns the last text, so the caller's assert shows what
        // was shown.
        long end = System.currentTimeMillis() + 5000;
        String text;
        while (!expected.equals(text = lastToastText()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return text;
    }

    /** The text of the last toast, plain or BaseActivityTV's common toast. */
    private static String lastToastText() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        View view = ShadowToast.getLatestToast().getView();
        // The common toast has its own view with a content TextView, so plain toast text does not
        // apply.
        if (view != null && view.findViewById(R.id.content) != null) {
            return ((TextView) view.findViewById(R.id.content)).getText().toString();
        }
        // String.valueOf turns a null text into "null", not null.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Logs in through the account manager, as any login screen does. */
    void login(String mobile, String password) throws Exception {
        final AtomicBoolean answered = new AtomicBoolean();
        // Waits for the answer whether the login succeeds or fails.
        AccountManager.getInstance().loginByUsername(app, mobile, password, new ApiTask.TypedCallback<UserResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 response, UserResponse result) {
                answered.set(true);
            }
        });
        CoreTestEnv.waitFor(answered::get);
    }

    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        CoreTestEnv.waitFor(condition);
    }

    static int resultCode(Activity activity) {
        return shadowOf(activity).getResultCode();
    }
}
