package com.prilenor.tv.module.user;

import static com.prilenor.tv.module.user.AccountScreens.type;
import static com.prilenor.tv.module.user.AccountScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.prilenor.tv.R;
import com.talrizo.core.app.EventBus;
import com.talrizo.core.config.UserSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

/** A10: after a login the profile shows the user; its logout ends the session. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Rule
    public final AccountScreens screens = new AccountScreens();

    @Test
    public void theProfileShowsTheUserAndLogoutEndsTheSession() throws Exception {
        // The login goes through the page so the session holds the backend's profile for this
        // mobile, whose nickname is "Lin".
        LoginActivity login = screens.start(LoginActivity.class);
        type(login, R.id.mobile, "13800000001");
        type(login, R.id.password, "yoga1234");
        login.findViewById(R.id.commit_btn).performClick();
        waitFor(login::isFinishing);

        ProfileActivity profile = screens.start(ProfileActivity.class);
        assertEquals("Lin", ((TextView) profile.findViewById(R.id.nickname)).getText().toString());

        final AtomicBoolean logout = new AtomicBoolean();
        EventBus.EventListener listener = (event, data) -> logout.set(true);
        // Register before clicking, since the logout notification fires during the confirm below.
        EventBus.getInstance().register(listener, "NOTIFICATION_LOGOUT");
        profile.findViewById(R.id.logout_btn).performClick();
        // The logout button only opens a prompt. The session ends on its confirm.
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.confirm).performClick();
        // Running the main looper lets the work posted by the logout finish before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(UserSession.getInstance().isLoggedIn());
        assertTrue(logout.get());
        assertTrue(profile.isFinishing());
        EventBus.getInstance().unregister(listener);
    }
}
