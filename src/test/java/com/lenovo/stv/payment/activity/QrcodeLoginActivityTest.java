package com.lenovo.stv.payment.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lenovo.stv.payment.R;
import com.lenovo.stv.payment.lepay.LenovoPayment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QrcodeLoginActivityTest {

    /**
     * RxJava scheduler hooks and the payment callback are global, so both are reset after each
     * test.
     */
    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        LenovoPayment.getInstance().unRegisterPayCallBack();
    }

    /**
     * Counts poll rounds by the "accept---" lines the activity logs under its tag.
     */
    private static int polls() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QrcodeLoginActivity")) {
            if (item.msg.startsWith("accept---")) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void showsItsLoginQrAndPollsEveryThreeSecondsWhileShown() throws Exception {
        final TestScheduler clock = new TestScheduler();
        // Computation work runs on a virtual clock, so interval polling advances only through
        // advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // IO work runs on the calling thread, so each poll has finished when advanceTimeBy
        // returns.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        final List<String> results = new ArrayList<>();
        LenovoPayment.getInstance().registerPayCallBack(new LenovoPayment.PayCallBack() {
            @Override
            public void onPaySuccess(String paymentWay) {
                results.add("paid");
            }

            @Override
            public void onPayFail(int code, String message) {
                results.add("unpaid " + code);
            }
        });
        ActivityController<QrcodeLoginActivity> controller = Robolectric.buildActivity(QrcodeLoginActivity.class).setup();
        QrcodeLoginActivity activity = controller.get();

        // The image is decoded back with ZXing so the test checks the encoded URL, not just that
        // some bitmap is shown.
        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.qrcode_login_img)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals(225, qr.getWidth());
        assertEquals("https://api.tvportal.example/lid/qrcode/mobile/login.html?sn=" + Build.SERIAL
                + "&model=" + Build.MODEL, content);

        // 7 s at one poll per 3 s gives ticks at 3 s and 6 s: 2 polls.
        clock.advanceTimeBy(7, TimeUnit.SECONDS);
        assertEquals(2, polls());
        // 9 s while paused add no poll, so polling stops on pause.
        controller.pause();
        clock.advanceTimeBy(9, TimeUnit.SECONDS);
        assertEquals(2, polls());

        // nobody confirms the scan: the QR stays, and Back leaves unpaid
        controller.resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.qrcode_login_parent).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.login_result_view).getVisibility());
        // Back with no confirmed scan reports failure code 1 and finishes.
        activity.onBackPressed();
        assertEquals("[unpaid 1]", results.toString());
        assertTrue(activity.isFinishing());
    }
}
