package com.prilenor.tv.module.user;

import static com.prilenor.tv.module.user.AccountScreens.enter;
import static com.prilenor.tv.module.user.AccountScreens.resultCode;
import static com.prilenor.tv.module.user.AccountScreens.toast;
import static com.prilenor.tv.module.user.AccountScreens.type;
import static com.prilenor.tv.module.user.AccountScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.prilenor.tv.R;
import com.talrizo.core.config.UserSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** D3: register and reset the password by SMS code against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MobileRegisterActivityTest {

    @Rule
    public final AccountScreens screens = new AccountScreens();

    /** Fills the form, asking the stand-in for the code it sent, and commits. */
    private MobileRegisterActivity submit(int flow, String mobile, String password) throws Exception {
        // Flow 2 is the password reset, as its title check shows. Flow 1 is used for registering.
        final MobileRegisterActivity page = screens.start(MobileRegisterActivity.class,
                new Intent().putExtra("activity_flow_type", flow)).get();
        type(page, R.id.mobile, mobile);
        final View getCode = page.findViewById(R.id.get_code_btn);
        assertTrue(getCode.performClick());
        // The code button turns disabled once the code request has gone out, so the backend then
        // holds a code for this mobile.
        waitFor(() -> !getCode.isEnabled());
        // getVerifyCode reads the code the backend issued for this mobile. Called before the
        // request, it would have nothing to return.
        type(page, R.id.verify_code, screens.backend.getVerifyCode(mobile));
        type(page, R.id.password, password);
        assertTrue(page.findViewById(R.id.commit_btn).performClick());
        // Returns only after the page finishes, so callers can read its result code and the new
        // session.
        waitFor(page::isFinishing);
        return page;
    }

    @Test
    public void registersANewMobileAndLogsIn() throws Exception {
        MobileRegisterActivity page = submit(1, "13900000009", "stretch99");
        assertEquals(Activity.RESULT_OK, resultCode(page));
        assertEquals("13900000009", UserSession.getInstance().getCurrentUser().getMobile());
    }

    @Test
    public void resetsThePasswordAndLogsInWithTheNewOne() throws Exception {
        MobileRegisterActivity page = submit(2, "13800000002", "lotus9999");
        // Flow 2 retitles the page, and the result is still RESULT_OK with the user logged in.
        assertEquals("重置密码", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(Activity.RESULT_OK, resultCode(page));
        assertEquals("13800000002", UserSession.getInstance().getCurrentUser().getMobile());
    }

    @Test
    public void fieldChecks() throws Exception {
        MobileRegisterActivity page = screens.start(MobileRegisterActivity.class, new Intent()).get();
        // A 7-digit number keeps the get-code button disabled, and enter shows the mobile prompt.
        // An 11-digit number is accepted below.
        type(page, R.id.mobile, "1380000");
        assertFalse(page.findViewById(R.id.get_code_btn).isEnabled());
        enter(page, R.id.mobile);
        assertEquals("请输入手机号！", toast("请输入手机号！"));

        type(page, R.id.mobile, "13800000001");
        type(page, R.id.verify_code, "123456");
        // A 5-character password keeps commit disabled and enter shows the under-6 message.
        // Exactly 6 characters enable commit.
        type(page, R.id.password, "12345");
        assertFalse(page.findViewById(R.id.commit_btn).isEnabled());
        enter(page, R.id.password);
        assertEquals("你所输入的密码低于6位！", toast("你所输入的密码低于6位！"));
        type(page, R.id.password, "123456");
        assertTrue(page.findViewById(R.id.commit_btn).isEnabled());
    }
}
