package com.lanvezo.ott;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvezo.ott.auth.thirdparty.AuthenConfig;
import com.lanvezo.ott.auth.thirdparty.AuthenManager;
import com.lanvezo.ott.auth.thirdparty.AuthenResult;
import com.lanvezo.ott.pay.apppay.BestvAppPayManager;
import com.lanvezo.ott.pay.apppay.core.AppPay;
import com.lanvezo.ott.pay.apppay.core.AppPayActivity;
import com.lanvezo.ott.pay.apppay.core.AppPayTask;
import com.prilenor.tv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * BesTV 3A sign-in and app pay against their services, which do not answer here.
 */
@RunWith(RobolectricTestRunner.class)
public class BestvPayTest {

    private final PausedExecutorService executor = new PausedExecutorService();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Background work runs only at executor.runAll, so pay results arrive when the test
        // chooses.
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    @After
    public void tearDown() {
        executor.shutdownNow();
    }

    @Test
    public void signInFailsSoPayIsRefusedAndAPaidUserMeetsTheSignService() throws Exception {
        final int[] rc = {0};
        // the manager holds its callback weakly: keep it reachable until the answer
        AuthenManager.IAuthenCallBack callback = new AuthenManager.IAuthenCallBack() {
            @Override
            public void onAuthenProgress(int step) {
            }

            @Override
            public void onAuthenSuccess(AuthenResult authenResult) {
                fail("signed in");
            }

            @Override
            public void onAuthenFailed(int code, String message) {
                rc[0] = code;
            }
        };
        AuthenManager.getIntance(app).startAuth(callback);
        // Polls up to 200 × 50 ms, about 10 s, for the sign-in answer.
        for (int i = 0; i < 200 && rc[0] == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Using callback after the wait keeps it reachable through the whole loop.
        assertNotNull(callback);
        // rc still 0 would mean no failure was reported at all.
        assertEquals(-9999, rc[0]);
        assertFalse(BestvAppPayManager.isAuthoDone(app));
        try {
            // Paying before sign-in throws instead of calling the listener, which is null here.
            BestvAppPayManager.getInstance(app).payTask("T1", "1990", "Yoga", "", null);
            fail("pay before sign-in");
        } catch (Exception e) {
            assertEquals("Not init before pay!", e.getMessage());
        }

        // with a stored 3A user the task asks the configured sign service, which does not answer
        AuthenConfig.saveUserId(app, "u1");
        AuthenConfig.saveUserInfo(app, "g", "g2", "t");
        final String[] error = {null};
        BestvAppPayManager.getInstance(app).payTask("T1", "1990", "Yoga", "", new BestvAppPayManager.BestvAppPayListener() {
            @Override
            public void onAppPayStart() {
            }

            @Override
            public void onAppPayReady() {
                fail("pay link made");
            }

            @Override
            public void onAppPayError(String e) {
                error[0] = e;
            }
        });
        // runAll performs the sign request; idle then delivers the error to the listener.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // The message the task gives when the configured sign_url cannot produce a signature.
        assertEquals("调用接入方sign_url生成签名失败", error[0]);
    }

    @Test
    public void payScreenFindsItsResourcesByNameAndShowsOnlyAMatchingSuccess() {
        Intent intent = new Intent(app, AppPayActivity.class)
                .putExtra(AppPay.BIZ_TRADE_NO, "T1").putExtra(AppPay.CONSUME_FEE, "1990")
                .putExtra(AppPay.ITEM_NAME, "Yoga").putExtra(AppPay.DESCRIPTION, "month")
                .putExtra(AppPay.PAY_URL, "http://127.0.0.1/p/T1");
        AppPayActivity activity = Robolectric.buildActivity(AppPayActivity.class, intent).setup().get();

        // The fee is in fen: 1990 / 100 shows as ￥19.90元.
        assertEquals("￥19.90元", ((TextView) activity.findViewById(R.id.apppay_amount)).getText().toString());
        // Item name and description are joined with '*'.
        assertEquals("Yoga*month", ((TextView) activity.findViewById(R.id.apppay_description)).getText().toString());
        // A non-null bitmap shows the QR image was built from PAY_URL.
        assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.scan_image)).getDrawable()).getBitmap());

        AppPayTask other = new AppPayTask(app, "T2", "1990", "Yoga", "month", null);
        // A success for another trade number, T2, must leave this screen unchanged.
        other.notifyStatus("SUCCESS", "T2", "ok");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.success_layout).getVisibility());

        AppPayTask task = new AppPayTask(app, "T1", "1990", "Yoga", "month", null);
        // Only the matching trade T1 shows the success layout and hides the message.
        task.notifyStatus("SUCCESS", "T1", "ok");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.success_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.message_layout).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.buy_price_value)).getText().toString().contains("19.90"));
    }
}
