/*
 * Shows two payment QR codes side by side for one product and returns to the caller once an
 * order-status callback arrives. initPage resolves the product, then starts two independent chains
 * at once. In each chain, an order request's success triggers the QR request for that order, and
 * the QR request's success shows the code and starts a loadDeviceOrder request for it. Either
 * order callback starts a countdown that sets RESULT_OK and finishes the page. The stopped flag
 * and the two RequestCall fields, guarded by the activity's monitor, keep new requests from
 * starting after onStop.
 */
package com.prilenor.tv.module.billing.pay;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.PayInfo;
import com.talrizo.core.bean.Product2;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.DeviceOrderResponse;
import com.talrizo.core.bean.response.PayInfoResponse;
import com.talrizo.core.bean.response.PayUrlResponse;
import com.talrizo.core.a.product.ProductCache;
import com.talrizo.core.cache.purchase.PurchaseManager;
import com.talrizo.core.request.RequestCall;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.JsonUtils;
import com.talrizo.core.util.QrCodeUtil;
import com.talrizo.core.util.TimerUtil;
import com.talrizo.core.util.ViewUtil2;
import com.talrizo.core.util.WebViewUtil;
import com.prilenor.tv.R;
import com.prilenor.tv.app.AppConfig;
import com.prilenor.tv.app.BaseActivityTV;

import java.math.BigDecimal;
import java.util.TimerTask;

public class QrPaymentActivity extends BaseActivityTV {

    /**
     * Ticking task for the auto-return countdown; replaced on each startCountdown call, so this
     * field holds at most one task.
     */
    private TimerTask countdownTimer;
    /**
     * Seconds left before auto-return; decremented inside the TimerTask and read inside runnables
     * posted to the main thread.
     */
    private int countdownSeconds;

    //限时返回
    private TextView countdownLabel;

    /**
     * Amount from the PRICE extra; shown as text and parsed with new BigDecimal for both QR
     * requests, so it must be a plain decimal string or those calls throw NumberFormatException.
     */
    private String price;
    private Product2 product;
    /**
     * Falls back to -1 when there is no PRODUCT_ID extra; overwritten with the bean's id when a
     * PRODUCT_BEAN extra is given.
     */
    private long productId;

    /**
     * Order ids returned by the two order requests; each QR request and each loadDeviceOrder call
     * uses the matching one, and the callback chain sets it before those run.
     */
    private long weixinOrderId;
    private long alipayOrderId;

    private TextView priceLabel;

    //支付宝二维码
    private WebView alipayWebView;

    //微信二维码
    private ImageView weixinQrView;
    //二维码对应的微信logo
    private ImageView weixinLogo;

    //页面停止后不再开始轮询
    private boolean stopped = false;

    @Override
    protected void initPage(Bundle bundle) {
        setContentView(R.layout.activity_qr_payment);

        price = getIntent().getStringExtra("PRICE");
        productId = getIntent().getLongExtra("PRODUCT_ID", -1);
        product = JsonUtils.fromJson(getIntent().getStringExtra("PRODUCT_BEAN"), Product2.class);
        String vipDeadline = getIntent().getStringExtra("VIP_DEADLINE");

        priceLabel = (TextView) findViewById(R.id.price_label);
        alipayWebView = (WebView) findViewById(R.id.web_alipay_qr);
        weixinQrView = (ImageView) findViewById(R.id.web_weixin_qr);
        weixinLogo = (ImageView) findViewById(R.id.weixin_logo);
        // The logo stays hidden until a weixin QR bitmap has been drawn, so it never sits over an
        // empty view.
        weixinLogo.setVisibility(View.INVISIBLE);

        WebViewUtil.attach(this, alipayWebView, null, null, null);
        alipayWebView.setHorizontalScrollBarEnabled(false);
        alipayWebView.setVerticalScrollBarEnabled(false);
        alipayWebView.setBackgroundColor(Color.TRANSPARENT);
        // Both QR containers start invisible and are revealed separately by their own chain, so a
        // channel that fails leaves its slot empty.
        findViewById(R.id.webview_alipay_qr).setVisibility(View.INVISIBLE);
        findViewById(R.id.weixin_qr_layout).setVisibility(View.INVISIBLE);

        ((TextView) findViewById(R.id.price)).setText("¥" + price);
        ((TextView) findViewById(R.id.vipDeadline)).setText("会员到期日: " + vipDeadline);

        View successLayout = findViewById(R.id.success_layout);
        successLayout.setVisibility(View.GONE);
        countdownLabel = successLayout.findViewById(R.id.countDown);

        // A PRODUCT_BEAN extra wins and sets productId; otherwise the cached sorted list is
        // scanned and the first product with a matching id is used. For example, with no bean and
        // PRODUCT_ID 42, the first cached product whose id is 42 is picked.
        if (product == null) {
            for (Product2 p : ProductCache.getInstance().getSortedProducts()) {
                if (p.getId() == productId) {
                    product = p;
                    break;
                }
            }
        } else {
            productId = product.getId();
        }

        // Without a product there is no name or id to send, so the page closes before any request
        // starts.
        if (product == null) {
            finish();
        } else {
            // Products tied to a program get a generic course label instead of the product name.
            if (product.getProgramId() == null) {
                priceLabel.setText(product.getName());
            } else {
                priceLabel.setText("购买课程");
            }

            // The loading view stays until the first callback of either chain calls hideLoading.
            showLoading();

            // The two chains run independently; neither waits for the other, and either may finish
            // first.
            requestAlipayOrder();
            requestWeixinOrder();
        }
    }


    @Override
    protected void loadMainBackground(){
        View v = findViewById(R.id.main_bg);
        // The background image loads only when the layout uses the lazy-loading view; any other
        // view keeps its layout background.
        if(v instanceof LazyLoadingImageView){
            ((LazyLoadingImageView)v).loadImageDefault("ft-info/tv_yoga_vip_bg.jpg", "");
        }
    }

    /**
     * On success, stores the order id and moves on to the QR request. Otherwise it hides loading
     * and passes the response to showResultError, which receives null when no body was parsed.
     */
    private void requestAlipayOrder() {
        PurchaseManager.getInstance().loadPurchaseInfo(this, null, (int) productId, 9, new ApiTask.TypedCallback<DeviceOrderResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 response, DeviceOrderResponse majia) {
                if (response.isOk() && majia != null && majia.isSuccess()) {
                    alipayOrderId = majia.getDeviceOrder().getId();

                    showAlipayQr();
                } else {
                    hideLoading();
                    showResultError(majia);
                }
            }
        });
    }

    private void showAlipayQr() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The QR size is sent in density-independent units: the 230dp dimension in pixels divided
        // by display density. At density 2.0, a 460 px value gives 230; at 1.5, 345 px also gives
        // 230.
        int alipayQrSize = (int) (ViewUtil2.dimenToPx(getContext(), R.dimen._230dp) / dm.density);
        PurchaseManager.getInstance().loadAlipayWebQrPaymentInfo(getContext(), alipayOrderId, new BigDecimal(price), product.getName(), alipayQrSize, new ApiTask.TypedCallback<PayUrlResponse>(){
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 response, PayUrlResponse obj) {
                hideLoading();
                // A success with an empty pay URL leaves the alipay slot hidden and starts no
                // status request.
                if (BaseResponse.isSuccess(obj)) {
                    final String url = obj.getPayUrl();
                    if (!TextUtils.isEmpty(url)) {
                        // View changes and the WebView load are posted to the main thread because
                        // the callback's thread is not assumed.
                        MainThread.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.webview_alipay_qr).setVisibility(View.VISIBLE);
                                startAlipayPolling();
                                alipayWebView.loadUrl(url);
                            }
                        });
                    }
                } else {
                    showResultError(obj);
                }
            }
        });
    }

    private void requestWeixinOrder() {
        PurchaseManager.getInstance().loadPurchaseInfo(this, null, (int) productId, 13, new ApiTask.TypedCallback<DeviceOrderResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 response, DeviceOrderResponse majia) {
                // Same shape as requestAlipayOrder but for the second order; each chain calls
                // showResultError on its own failure, so two failures report twice.
                if (response.isOk() && majia != null && majia.isSuccess()) {
                    weixinOrderId = majia.getDeviceOrder().getId();

                    showWeixinQr();
                } else {
                    hideLoading();
                    showResultError(majia);
                }
            }
        });
    }

    private void showWeixinQr() {
        // submitRecharge returns the QR payload as text, and the bitmap is drawn locally at 260dp
        // in pixels, unlike the alipay side, which loads a page into the WebView.
        PurchaseManager.getInstance().submitRecharge(getContext(), weixinOrderId, new BigDecimal(price), product.getName(), new ApiTask.TypedCallback<PayInfoResponse>(){
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 response, PayInfoResponse info) {
                hideLoading();
                if (BaseResponse.isSuccess(info)) {
                    final PayInfo payInfo = info.getPaynfo();
                    // A null pay info or empty QR text shows nothing for this channel beyond
                    // hiding loading.
                    if (payInfo != null && !TextUtils.isEmpty(payInfo.getQrCode())) {
                        final String qrCode = payInfo.getQrCode();
                        MainThread.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.weixin_qr_layout).setVisibility(View.VISIBLE);
                                weixinQrView.setImageBitmap(QrCodeUtil.createQrCode(qrCode, ViewUtil2.dimenToPx(getContext(), R.dimen._260dp), true));
                                weixinLogo.setVisibility(View.VISIBLE);

                                startWeixinPolling();
                            }
                        });

                    }
                }
            }
        });
    }


    @Override
    protected void onDataReady(ModelNotifier notifier) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the QR WebView along with the activity; onResume resumes it.
        WebViewUtil.pauseWebView(alipayWebView);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        WebViewUtil.resumeWebView(alipayWebView);
    }

    @Override
    public void onStop() {
        super.onStop();

        stopped = true; // so the polling stops.

        // Cancels requests already in flight; the flag covers requests that would start later,
        // because both are checked under the same monitor.
        cancelPolling();
    }

    /**
     * Current order-status requests, one per channel; they are written and cancelled only while
     * holding the activity's monitor, together with the stopped check.
     */
    private RequestCall alipayPoller, weixinPoller;
    private void startAlipayPolling() {
        // The lock keeps the stopped check and the assignment atomic with respect to
        // cancelPolling. A start that runs first gets cancelled by it, and one that runs after
        // sees stopped as true.
        synchronized (this) {
            // A previous request for the same order is cancelled, so only one is outstanding per
            // channel.
            if (alipayPoller != null) {
                alipayPoller.cancel();
            }

           if (!stopped) { // it may be stopped already so no need to run it.
                // When its callback arrives, the page starts the return countdown and passes the
                // result notice to the configured payment channel, without reading the response
                // fields.
                alipayPoller = PurchaseManager.getInstance().loadDeviceOrder(this, alipayOrderId, new ApiTask.TypedCallback<DeviceOrderResponse>() {
                    @Override
                    public void onTypedResponse(BaseRequest request, HttpResponse2 response, DeviceOrderResponse majia) {
                        startCountdown();

                        AppConfig.getInstance().getPaymentChannel().notifyPayResult(QrPaymentActivity.this, null);

                    }
                });
            }
        }
    }

    private void startWeixinPolling() {
        synchronized (this) {
            if (weixinPoller != null) {
                weixinPoller.cancel();
            }

            if (!stopped) {
                // Mirrors startAlipayPolling with the weixin order; if both callbacks arrive, the
                // later one restarts the countdown from the top.
                weixinPoller = PurchaseManager.getInstance().loadDeviceOrder(this, weixinOrderId, new ApiTask.TypedCallback<DeviceOrderResponse>() {
                    @Override
                    public void onTypedResponse(BaseRequest request, HttpResponse2 response, DeviceOrderResponse majia) {
                        startCountdown();

                        AppConfig.getInstance().getPaymentChannel().notifyPayResult(QrPaymentActivity.this, null);
                    }
                });
            }
        }
    }

    /**
     * Holds the same monitor as the start methods; any exception from cancel is swallowed, so
     * onStop always completes.
     */
    private synchronized void cancelPolling() {
        try {
            if (alipayPoller != null) {
                alipayPoller.cancel();
            }
            if (weixinPoller != null) {
                weixinPoller.cancel();
            }
        } catch (Exception e) {
        }
    }

    private void startCountdown() {
        // The extra second covers the first decrement. The first run drops the value to 30, so the
        // label starts at 30, and the page closes on the 31st run, when it reaches 0.
        countdownSeconds = 30 + 1;

        // A second call, such as one from the other channel's callback, cancels the old task so
        // that two tasks never decrement the same counter.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.success_layout).setVisibility(View.VISIBLE);
            }
        });

        countdownTimer = new TimerTask() {
            @Override
            public void run() {
                countdownSeconds--;
                // Clamps at 0 so the label never shows a negative count.
                if (countdownSeconds < 0) {
                    countdownSeconds = 0;
                }
                MainThread.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        countdownLabel.setText(countdownSeconds + "秒后自动返回");
                    }
                });

                if (countdownSeconds == 0) {
                    // Cancels this task so no further ticks run, then sets the result and finishes
                    // on the main thread.
                    cancel();

                    MainThread.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // 通知之前的页面可以更新信息并结束当前的支付二维码显示
                            setResult(RESULT_OK);

                            finish();
                        }
                    });
                }
            }
        };

        // Scheduled with 0 and 1000 as delay and period in milliseconds, matching the one-second
        // decrements of the label.
        TimerUtil.schedule(countdownTimer, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindDrawables(findViewById(R.id.rootView));
    }
}
