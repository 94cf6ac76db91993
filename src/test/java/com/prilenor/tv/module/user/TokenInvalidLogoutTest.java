package com.prilenor.tv.module.user;

import static com.prilenor.tv.module.user.AccountScreens.type;
import static com.prilenor.tv.module.user.AccountScreens.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prilenor.tv.R;
import com.talrizo.core.app.EventBus;
import com.talrizo.core.config.UserSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

/** D6: an answer that says the token is invalid logs the user out (Navigator's interceptor). */
@RunWith(RobolectricTestRunner.class)
public class TokenInvalidLogoutTest {

    @Rule
    public final AccountScreens screens = new AccountScreens();

    @Test
    public void tokenInvalidAnswerLogsOut() throws Exception {
        // The page is started before the login and keeps running while the token goes stale.
        BindMobileActivity page = screens.start(BindMobileActivity.class);
        screens.login("13800000001", "yoga1234");
        final AtomicBoolean logout = new AtomicBoolean();
        EventBus.EventListener listener = (event, data) -> logout.set(true);
        EventBus.getInstance().register(listener, "NOTIFICATION_LOGOUT");
        // the server no longer knows the session's token
        UserSession.getInstance().setToken("tk-10001-expired");

        type(page, R.id.mobile, "13900000011");
        type(page, R.id.verify_code, "000000");
        // The commit sends a request carrying the stale token. The invalid-token answer is what
        // triggers the logout.
        assertTrue(page.findViewById(R.id.commit_btn).performClick());

        // The answer arrives asynchronously, so the test waits for the event.
        waitFor(logout::get);
        assertFalse(UserSession.getInstance().isLoggedIn());
        // The logout ends the session but does not close the page.
        assertFalse(page.isFinishing());
        EventBus.getInstance().unregister(listener);
    }
}
