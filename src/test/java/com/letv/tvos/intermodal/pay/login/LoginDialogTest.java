package com.letv.tvos.intermodal.pay.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.letv.tvos.intermodal.LeIntermodalSdk;
import com.letv.tvos.intermodal.R;
import com.letv.tvos.intermodal.pay.http.parameter.CpCreateOrderParameter;
import com.letv.tvos.intermodal.pay.listener.OnLePayListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

    /**
     * Codes in call order, with 0 standing for success.
     */
    private final List<Integer> results = new ArrayList<Integer>();

    private final OnLePayListener listener = new OnLePayListener() {
        @Override
        public void onLePaySuccess() {
            results.add(0);
        }

        @Override
        public void onLePayFailure(int errorCode, String message) {
            results.add(errorCode);
        }
    };

    /**
     * Paying while logged out shows a LoginDialog instead of going on. The helper fails unless the
     * dialog is showing.
     */
    private Dialog payWhileLoggedOut(Activity activity) {
        LeIntermodalSdk.getInstance().payCp(activity,
                new CpCreateOrderParameter("3", "VIP", "9.90", "order-1", "sign"), listener);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoginDialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void loginGateBeforePayIsRefusedOrCancelled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The SDK is initialised with the application before any payCp call.
        LeIntermodalSdk.getInstance().init(activity.getApplication());

        // Login: the sign-in stand-in refuses (20109), and no order is created
        Dialog dialog = payWhileLoggedOut(activity);
        dialog.findViewById(R.id.login).performClick();
        // Running the looper lets the dismissal and the failure callback take effect before they
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Exactly one result per attempt, so a doubled report would fail here.
        assertEquals(1, results.size());
        assertEquals(20109, (int) results.get(0));

        // Back: cancelled login, 10000
        dialog = payWhileLoggedOut(activity);
        dialog.findViewById(R.id.back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The second attempt adds one more result. The first stays unchanged.
        assertEquals(2, results.size());
        assertEquals(10000, (int) results.get(1));
    }
}
