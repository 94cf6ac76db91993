package com.prilenor.tv.module.user;

import static com.prilenor.tv.module.user.AccountScreens.resultCode;
import static com.prilenor.tv.module.user.AccountScreens.type;
import static com.prilenor.tv.module.user.AccountScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.prilenor.tv.R;
import com.talrizo.core.config.UserSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** D4: bind a mobile number to the logged-in account by SMS code. */
@RunWith(RobolectricTestRunner.class)
public class BindMobileActivityTest {

    @Rule
    public final AccountScreens screens = new AccountScreens();

    @Test
    public void bindsANewMobileToTheLoggedInUser() throws Exception {
        // The screen is open before the login, so it must pick up the session that arrives later.
        final BindMobileActivity page = screens.start(BindMobileActivity.class);
        screens.login("13800000001", "yoga1234");
        type(page, R.id.mobile, "13900000010");
        final View getCode = page.findViewById(R.id.get_code_btn);
        assertTrue(getCode.performClick());
        // The button disables once the code request is accepted. Waiting for that means a code
        // exists before it is read.
        waitFor(() -> !getCode.isEnabled());
        // The code is the one the backend recorded for this number.
        type(page, R.id.verify_code, screens.backend.getVerifyCode("13900000010"));
        assertTrue(page.findViewById(R.id.commit_btn).performClick());

        waitFor(page::isFinishing);
        assertEquals(Activity.RESULT_OK, resultCode(page));
        // The session's user now carries the newly bound number.
        assertEquals("13900000010", UserSession.getInstance().getCurrentUser().getMobile());
    }
}
