package com.example.letvaccountauthsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.letv.core.R;
import com.stv.accountauthsdk.LetvAccountAuthSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QRCodeAuthAccountActivityTest {

    @After
    public void tearDown() {
        // The callback is static; clearing it keeps a later test's events out of this list.
        LetvAccountAuthSDK.mGetAuthCodeCallback = null;
    }

    @Test
    public void showsQrCodeThenPollsUntilBackGivesUp() throws Exception {
        final List<Integer> codes = new ArrayList<Integer>();
        LetvAccountAuthSDK.mGetAuthCodeCallback = new LetvAccountAuthSDK.GetAuthCodeCallback() {
            @Override
            public void onAuthCodeGot(int errCode, String authCode) {
                codes.add(errCode);
            }
        };
        QRCodeAuthAccountActivity activity = Robolectric.buildActivity(QRCodeAuthAccountActivity.class).setup().get();
        ImageView qr = (ImageView) activity.findViewById(R.id.html5_qrcode_image);
        // the QR image is loaded on a background thread
        for (int i = 0; i < 500 && !(qr.getDrawable() instanceof BitmapDrawable); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives the loading thread real time; idle only runs what has reached the
            // main looper.
            Thread.sleep(10);
        }
        assertTrue(qr.getDrawable() instanceof BitmapDrawable);

        // the sign-in stand-in never authorises the code: each check schedules the next, 3 s on
        for (int poll = 0; poll < 2; poll++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
            // Each check leaves exactly one next check 3000 ms ahead. A larger gap would mean a
            // check was dropped.
            assertEquals(3000, next - SystemClock.uptimeMillis());
        }
        assertTrue(codes.isEmpty());

        // Back is sent as down then up, as a remote sends it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, codes.size());
        // Giving up reports 20104 through the callback exactly once.
        assertEquals(20104, (int) codes.get(0));
        assertTrue(activity.isFinishing());
    }
}
