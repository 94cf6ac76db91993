package com.prilenor.tv.app;

import com.lanvezo.ott.auth.thirdparty.AuthenManager;
import com.lanvezo.ott.auth.thirdparty.AuthenResult;
import com.lanvezo.ott.pay.apppay.BestvAppPayManager;
import com.lanvezo.ott.pay.apppay.core.PayTask;
import com.talrizo.core.cache.purchase.PurchaseManager;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.bean.Product2;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.PayResultResponse;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.net.TypedCallback;
import com.talrizo.core.util.NumberFormatUtil;
import com.prilenor.tv.util.DialogUtil;

import java.math.BigDecimal;

//百事通
public class BestvPaymentChannel extends PaymentChannelBase {
    /**
     * Held so onPayResult can call back into the SDK task; cleared by release, after which a late
     * result is dropped.
     */
    private PayTask payTask;
    /**
     * Set only after the server creates the order; stays null until then and keeps the last
     * order's number afterwards.
     */
    private String outTradeNo = null;

    /**
     * Guarded by initialized so repeated calls start authentication once; the callbacks ignore the
     * outcome, and pay checks auth state again.
     */
    @Override
    public void init() {
        if (!initialized) {
            initialized = true;
            channelId = 26;
            final AuthenManager mAutoManager = AuthenManager.getIntance(AppManager.getInstance().getContext());
            mAutoManager.startAuth(new AuthenManager.IAuthenCallBack() {
                @Override
                public void onAuthenProgress(int i) {

                }

                @Override
                public void onAuthenSuccess(AuthenResult authenResult) {

                }

                @Override
                public void onAuthenFailed(int i, String s) {

                }
            });
        }
    }

    /**
     * Pays at once if authentication already finished, otherwise authenticates first and pays only
     * on success, showing an error dialog on either failure path.
     */
    @Override
    public void pay(final BaseActivity activity, final long productId, final Product2 product) {
        if(BestvAppPayManager.isAuthoDone(AppManager.getInstance().getContext())){
            startPay(activity, productId, product);
        }else{
            AuthenManager mAutoManager = AuthenManager.getIntance(AppManager.getInstance().getContext());
            mAutoManager.startAuth(new AuthenManager.IAuthenCallBack() {
                @Override
                public void onAuthenProgress(int i) {
                }

                @Override
                public void onAuthenSuccess(AuthenResult authenResult) {
                    // Success from the callback is re-checked against isAuthoDone before paying,
                    // since the callback alone is not taken as proof.
                    if(BestvAppPayManager.isAuthoDone(AppManager.getInstance().getContext())){
                        startPay(activity, productId, product);
                    }else{
                        DialogUtil.showMessage(activity, "支付接入初始化失败");
                    }
                }

                @Override
                public void onAuthenFailed(int i, String s) {
                    DialogUtil.showMessage(activity, "支付接入初始化失败");
                }
            });
        }
    }

    /**
     * Builds the amount in cents, asks the server for an order, then hands it to the SDK pay task.
     */
    private void startPay(final BaseActivity activity, final long productId, final Product2 product) {
        BigDecimal price = product.getPrice();
        if(useLimitPrice(product)){
            price = product.getLimitPrice();
        }
        // Converts yuan to cents with rounding, e.g. 19.90 becomes 1990; the int cast limits the
        // amount to int range.
        int fee = (int) Math.round(price.doubleValue() * 100);
        final String productAmount = NumberFormatUtil.formatNumber(fee);
        final String productName = product.getName();
        PurchaseManager.getInstance().loadFavorite(activity, productId, new TypedCallback<PayResultResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 response, PayResultResponse payResultResponse) {
                // Hidden on both outcomes so the spinner never stays up after the server replies.
                activity.hideLoading();
                if (BaseResponse.isSuccess(payResultResponse)) {
                    outTradeNo = payResultResponse.getOutTradeNo();

                    // Any exception from creating the pay task is only logged; the user sees no
                    // message.
                    try {
                        payTask = BestvAppPayManager
                                .getInstance(AppManager.getInstance().getContext())
                                .payTask(payResultResponse.getOutTradeNo(), productAmount,
                                        productName, "", new BestvAppPayManager.BestvAppPayListener() {
                                    @Override
                                    public void onAppPayReady() {
                                        activity.hideLoading();
                                        // Order status is queried once the SDK reports ready, with
                                        // the order found by productId.
                                        queryOrder(activity, productId);
                                    }

                                    @Override
                                    public void onAppPayStart() {
                                        activity.showLoading();
                                    }

                                    @Override
                                    public void onAppPayError(String s) {
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    activity.showResultError(payResultResponse);
                }
            }
        });
    }

    @Override
    public void release() {
        super.release();
        this.payTask = null;
    }

    /**
     * Posts to the UI thread because the SDK task is notified there; ignored if release already
     * cleared payTask.
     */
    @Override
    public void onPayResult(BaseActivity activity, final String payResult) {
        super.onPayResult(activity, payResult);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (payTask != null) {
                    // Always reports "SUCCESS" as the status, passing the raw result string
                    // alongside.
                    payTask.notifyStatus("SUCCESS", outTradeNo, payResult);
                }
            }
        });
    }
}
