/*
 * Shows a payment QR code for one purchase and waits for the payment SDK to report that it was
 * paid. When it is paid, it shows a success panel and counts down, then closes with RESULT_OK.
 * initPage reads the price, the new membership deadline and a JSON QR payload from the launch
 * bundle. It starts a scan keyed by the payload's "key", and onDestroy stops that scan. The
 * success callback starts a timer task, which shares the countdown field with the runnables it
 * posts to the main thread.
 */
package com.prilenor.tv.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.TimerUtil;
import com.letv.core.R;
import com.prilenor.tv.util.DialogUtil;
import com.pelraren.pay.OnHttpCallback;
import com.pelraren.pay.ScanRunner;
import com.pelraren.pay.PelrarenPaySdk;

import java.util.TimerTask;

import org.json.JSONObject;

public class JimiPaymentActivity extends BaseActivityTV {

    private TextView countDownView;

    private String price;

    private ScanRunner scanRunner;

    @Override
    protected void initPage(Bundle bundle) {
        setContentView(R.layout.activity_jimi_payment);

        // These bundle keys are the ones JimiPaymentChannel.pay2 puts into the launching intent.
        price = bundle.getString("PRICE");
        String vipDeadline = bundle.getString("VIP_DEADLINE");
        String qrCode = bundle.getString("JIMI_QRCODE");

        ((TextView)findViewById(R.id.price)).setText("价格: ¥" + price);
        ((TextView)findViewById(R.id.vipDeadline)).setText("会员到期日: " + vipDeadline);

        View successLayout = findViewById(R.id.success_layout);
        successLayout.setVisibility(View.GONE);
        countDownView = (TextView)successLayout.findViewById(R.id.countDown);

        findViewById(R.id.qr_layout).setVisibility(View.VISIBLE);
        LazyLoadingImageView qrImage = (LazyLoadingImageView) findViewById(R.id.qr_image);
        String url = null, key = null;
        try {
            // The payload must be JSON with both "url" and "key". If it fails to parse or lacks a
            // field, getString throws and leaves url or key null, which the check below turns into
            // a toast and finish.
            JSONObject obj = new JSONObject(qrCode);
            url = obj.getString("url");
            key = obj.getString("key");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(url != null) {
            // The image is set as soon as a url exists, even if the key then turns out to be
            // missing and the page closes.
            qrImage.setImage(url);
        }
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
            DialogUtil.showToast(this, "支付二维码错误");
            finish();
        }else{
            // The runner is kept so onDestroy can stop the scan. Nothing is done on error, so the
            // QR stays on screen.
            scanRunner = PelrarenPaySdk.getInstance().scanQrCode(key, new OnHttpCallback() {
                @Override
                public void onSuccess(String s) {
                    startCountDown();
                    // Success both starts the close countdown and tells the current payment
                    // channel the result, passing null as its second argument.
                    AppConfig.getInstance().getPaymentChannel().notifyPayResult(JimiPaymentActivity.this, null);
                }

                @Override
                public void onError(int code, String errorMessage) {

                }
            });
        }

    }

    @Override
    protected void onDataReady(ModelNotifier modelNotifier) {

    }

    @Override
    protected void loadMainBackground() {
        View mainBg = findViewById(R.id.main_bg);
        if(mainBg instanceof LazyLoadingImageView) {
            ((LazyLoadingImageView) mainBg).loadImageDefault("ft-info/tv_yoga_vip_bg.jpg", "");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // scanRunner stays null when initPage finished early on a bad QR payload.
        if(scanRunner != null)
            scanRunner.stopScan();
    }

    private TimerTask countDownTask;
    private int countdown;

    private void startCountDown() {
        // The task decrements before it displays, so the first text shows 30. With zero delay and
        // a 1000 ms period, the page closes about 30 seconds later, when countdown reaches 0.
        countdown = 31;
        // If success is reported more than once, the earlier task is cancelled so only one timer
        // drives the countdown.
        if (countDownTask != null) {
            countDownTask.cancel();
        }
        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.success_layout).setVisibility(View.VISIBLE);
            }
        });

        countDownTask = new TimerTask() {
            @Override
            public void run() {
                // This runs on the timer's thread, so every view change below is posted to the
                // main thread. The clamp keeps the shown value from going negative.
                countdown--;
                if (countdown < 0)
                    countdown = 0;

                MainThread.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        countDownView.setText(countdown + "秒后自动返回");
                    }
                });
                if (countdown == 0) {
                    // Cancelling stops later runs of this task. setResult and finish are posted so
                    // they run on the main thread.
                    cancel();
                    MainThread.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            setResult(RESULT_OK);
                            finish();
                        }
                    });

                }
            }
        };

        TimerUtil.schedule(countDownTask, 0, 1000);
    }
}
