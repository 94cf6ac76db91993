/*
 * Pays for a product through the app-pay SDK, but only once the SDK reports authentication done.
 * pay2 checks that state and, if needed, authenticates first and pays only from the success
 * callback. startPay converts the price to cents and asks PurchaseManager to create an order. It
 * then hands the trade number, amount and name to the SDK, which returns a PayTask. When the SDK
 * signals it is ready, the channel requests the device order, and notifyPayResult later reports
 * back to that PayTask with the stored trade number. payTask and outTradeNo are instance state
 * shared by these callbacks, and each new order overwrites both.
 */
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
import com.talrizo.core.net.ApiTask.TypedCallback;
import com.talrizo.core.util.NumberFormatUtil;
import com.prilenor.tv.util.DialogUtil;

import java.math.BigDecimal;

//百事通
public class BestvPaymentChannel extends PaymentChannelBase {
    /**
     * Held so notifyPayResult can call back into the SDK task; cleared by destroy, after which a late
     * result is dropped.
     */
    private PayTask payTask;
    /**
     * Trade number of the latest order created by startPay, sent back to the SDK by
     * notifyPayResult; null until the first successful order response.
     */
    private String outTradeNo = null;

    @Override
    public void initChannel() {
        // Guarded so repeated calls do not start a second authentication; the channel code is also
        // set only on this first call.
        if (!initialized) {
            initialized = true;
            payChannelCode = 26;
            // Authentication starts here with callbacks that ignore the outcome; pay2 does not
            // rely on them but checks BestvAppPayManager.isAuthoDone itself and authenticates
            // again if that is false.
            final AuthenManager mAutoManager = AuthenManager.getIntance(AppManager.getInstance().getAppContext());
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

    @Override
    public void pay2(final BaseActivity activity, final long productId, final Product2 product) {
        // Already authenticated: pay at once. Otherwise authenticate first and pay only from
        // onAuthenSuccess.
        if(BestvAppPayManager.isAuthoDone(AppManager.getInstance().getAppContext())){
            startPay(activity, productId, product);
        }else{
            AuthenManager mAutoManager = AuthenManager.getIntance(AppManager.getInstance().getAppContext());
            mAutoManager.startAuth(new AuthenManager.IAuthenCallBack() {
                @Override
                public void onAuthenProgress(int i) {
                }

                @Override
                public void onAuthenSuccess(AuthenResult authenResult) {
                    // The success callback alone is not enough: the SDK flag is checked again, and
                    // if it is still false the loading indicator is hidden and an
                    // initialization-failure toast is shown instead of paying.
                    if(BestvAppPayManager.isAuthoDone(AppManager.getInstance().getAppContext())){
                        startPay(activity, productId, product);
                    }else{
                        activity.hideLoading();
                        DialogUtil.showToast(activity, "支付接入初始化失败");
                    }
                }

                @Override
                public void onAuthenFailed(int i, String s) {
                    activity.hideLoading();
                    DialogUtil.showToast(activity, "支付接入初始化失败");
                }
            });
        }
    }

    /**
     * Computes amount and name first, then creates the SDK task only after the server order
     * request succeeds; on a failed response the activity shows the error and payTask is left
     * untouched.
     */
    private void startPay(final BaseActivity activity, final long productId, final Product2 product) {
        BigDecimal price = product.getPrice();
        if(isLimitPriceValid(product)){
            price = product.getLimitPrice();
        }
        // Converts yuan to whole cents, rounding to nearest: 19.90 gives 1990, and 0.29, whose
        // double product is slightly below 29, still rounds to 29.
        int fee = (int) Math.round(price.doubleValue() * 100);
        final String productAmount = NumberFormatUtil.formatNumber(fee);
        final String productName = product.getName();
        PurchaseManager.getInstance().loadFavorite(activity, productId, new TypedCallback<PayResultResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 response, PayResultResponse payResultResponse) {
                activity.hideLoading();
                if (BaseResponse.isSuccess(payResultResponse)) {
                    // Kept in a field because notifyPayResult runs later, outside this callback,
                    // and must pass the same trade number to the SDK task.
                    outTradeNo = payResultResponse.getOutTradeNo();

                    try {
                        // If the SDK call throws, the exception is only logged and payTask keeps
                        // whatever value it had before.
                        payTask = BestvAppPayManager
                                .getInstance(AppManager.getInstance().getAppContext())
                                .payTask(payResultResponse.getOutTradeNo(), productAmount,
                                        productName, "", new BestvAppPayManager.BestvAppPayListener() {
                                    // SDK readiness triggers the base requestDeviceOrder for the
                                    // same productId, after hiding the loading indicator.
                                    @Override
                                    public void onAppPayReady() {
                                        activity.hideLoading();
                                        requestDeviceOrder(activity, productId);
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
    public void destroy() {
        super.destroy();
        this.payTask = null;
    }

    /**
     * Posts to the UI thread because the SDK task is notified there; ignored if destroy already
     * cleared payTask.
     */
    @Override
    public void notifyPayResult(BaseActivity activity, final String payResult) {
        super.notifyPayResult(activity, payResult);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The status argument is always the fixed string SUCCESS; the received payResult
                // and the stored outTradeNo are passed along with it.
                if (payTask != null) {
                    payTask.notifyStatus("SUCCESS", outTradeNo, payResult);
                }
            }
        });
    }
}
