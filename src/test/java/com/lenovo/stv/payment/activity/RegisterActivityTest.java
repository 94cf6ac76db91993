package com.lenovo.stv.payment.activity;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lenovo.stv.payment.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Test
    public void registeringBlocksTheCodeButtonForAMinuteAndIsRefused() throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.register_account_ed)).setText("13800000000");
        Button sendCode = activity.findViewById(R.id.register_check_code_btn);

        sendCode.performClick();
        NormalLoginActivityTest.waitForToast(); // the code request is refused: the server is not reachable
        // Cleared so the second waitForToast waits for the register answer, not this one.
        ShadowToast.reset();
        // 10 s into the countdown the button reads 49 plus the timer text and cannot be clicked.
        // 51 s later, 61 s in all, the countdown is over and the original label is back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(sendCode.isClickable());
        assertEquals("49" + activity.getString(R.string.check_code_timmer), sendCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
        assertEquals(activity.getString(R.string.send_check_code_text), sendCode.getText().toString());

        ((EditText) activity.findViewById(R.id.register_password_ed)).setText("secret");
        ((EditText) activity.findViewById(R.id.register_check_code_ed)).setText("123456");
        // The refused code request does not block registering.
        activity.findViewById(R.id.register_btn).performClick();
        NormalLoginActivityTest.waitForToast(); // the Lenovo ID server is not reachable
        assertEquals(View.GONE, activity.findViewById(R.id.login_progress).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.login_result_view).getVisibility());
        // A refused registration starts no other activity and leaves this one open.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
