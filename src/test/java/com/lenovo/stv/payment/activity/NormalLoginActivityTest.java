package com.lenovo.stv.payment.activity;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.stv.payment.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NormalLoginActivityTest {

    /** Runs the main looper until the sign-in answer (a toast) has come, at most 20 s. */
    static void waitForToast() throws InterruptedException {
        // 1000 rounds of 20 ms bound the wait at about 20 s. The sleep gives the background
        // request real time, and idle() runs what it posted to the main looper.
        for (int i = 0; i < 1000 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails here if no toast came in time, so a lost answer is not mistaken for a pass.
        assertNotNull(ShadowToast.getLatestToast());
    }

    @Test
    public void passwordSignInChecksTheFormAndIsRefused() throws Exception {
        NormalLoginActivity activity = Robolectric.buildActivity(NormalLoginActivity.class).setup().get();
        EditText account = activity.findViewById(R.id.lenovo_account);
        EditText password = activity.findViewById(R.id.password);
        TextView accountError = activity.findViewById(R.id.account_error);
        TextView passwordError = activity.findViewById(R.id.password_error);
        View login = activity.findViewById(R.id.login_btn);

        // Five digits is rejected as an account. The 11-digit number below is accepted and hides
        // the account error.
        account.setText("12345");
        login.performClick();
        assertEquals(activity.getString(R.string.error_invalid_account), accountError.getText().toString());
        account.setText("13800000000");
        // Four characters fail the password check and five pass.
        password.setText("1234");
        login.performClick();
        assertEquals(View.GONE, accountError.getVisibility());
        assertEquals(activity.getString(R.string.error_invalid_password), passwordError.getText().toString());

        password.setText("12345");
        login.performClick();
        // The progress view shows as soon as a valid form is sent, before any answer.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_progress_container).getVisibility());
        waitForToast(); // the Lenovo ID server is not reachable: the sign-in fails
        // A failed sign-in hides progress and result views and keeps the activity open.
        assertEquals(View.GONE, activity.findViewById(R.id.login_progress_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.login_result_view).getVisibility());
        assertFalse(activity.isFinishing());
    }
}
