package com.prilenor.tv.module.user;

import static com.prilenor.tv.module.user.AccountScreens.enter;
import static com.prilenor.tv.module.user.AccountScreens.toast;
import static com.prilenor.tv.module.user.AccountScreens.type;
import static com.prilenor.tv.module.user.AccountScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.prilenor.tv.R;
import com.talrizo.core.config.UserSession;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** D1: login by phone and password, and its field checks; the QR login polls while the page shows. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public final AccountScreens screens = new AccountScreens();

    @Test
    public void logsInByPhoneAndPassword() throws Exception {
        // The commit button is disabled while both fields are empty. After typing, performClick
        // returns true only if a click listener ran.
        final LoginActivity login = screens.start(LoginActivity.class);
        assertFalse(login.findViewById(R.id.commit_btn).isEnabled());
        type(login, R.id.mobile, "13800000001");
        type(login, R.id.password, "yoga1234");
        assertTrue(login.findViewById(R.id.commit_btn).performClick());

        // The login answer arrives asynchronously, so the test waits for the page to finish
        // instead of asserting right after the click.
        waitFor(login::isFinishing);
        assertTrue(UserSession.getInstance().isLoggedIn());
        assertEquals("13800000001", UserSession.getInstance().getCurrentUser().getMobile());
    }

    @Test
    public void wrongPasswordOrEmptyFieldGivesTheMessage() throws Exception {
        LoginActivity login = screens.start(LoginActivity.class);
        // Pressing enter on the empty mobile field shows the prompt and keeps focus there. Once
        // the field is filled, enter moves focus on to the password.
        enter(login, R.id.mobile);
        assertEquals("请输入手机号！", toast("请输入手机号！"));
        assertTrue(login.findViewById(R.id.mobile).isFocused());

        type(login, R.id.mobile, "13800000001");
        enter(login, R.id.mobile);
        assertTrue(login.findViewById(R.id.password).isFocused());
        enter(login, R.id.password);
        assertEquals("请输入密码！", toast("请输入密码！"));

        // A rejected password shows the server's message and leaves the page open with no session.
        type(login, R.id.password, "wrong-one");
        login.findViewById(R.id.commit_btn).performClick();
        assertEquals("wrong mobile number or password", toast("wrong mobile number or password"));
        assertFalse(login.isFinishing());
        assertFalse(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void pollsTheQrLoginAgainOnceShownAgain() throws Exception {
        ActivityController<LoginActivity> controller = screens.start(LoginActivity.class, new Intent());
        final LazyLoadingImageView qr = (LazyLoadingImageView) controller.get().findViewById(R.id.qrImage);
        // The QR URL carries the login key between "/qr/login-" and the file extension. Waiting
        // for it means polling has started.
        waitFor(() -> qr.getUrl() != null && qr.getUrl().contains("/qr/login-"));
        // After stop and restart, the confirmation below completes the login only if polling
        // started again on resume.
        controller.pause().stop(); // covered, e.g. by the register page, then uncovered by Back
        controller.restart().resume();

        String url = qr.getUrl();
        // "/qr/login-" is 10 characters, so +10 skips it. For example, ".../qr/login-k7.png"
        // yields "k7".
        screens.backend.confirmQrLogin(url.substring(url.indexOf("/qr/login-") + 10, url.lastIndexOf('.')), "13800000001");
        waitFor(controller.get()::isFinishing);
        assertEquals("13800000001", UserSession.getInstance().getCurrentUser().getMobile());
    }
}
