/*
 * Pays an order that already exists on the app's backend through the AppPaySDK client. pay2 loads
 * the order detail, chooses the limit price or the list price, and passes the backend trade number
 * and notify URL to createOrderAndPay. That method builds the SDK order parameters, and the SDK
 * callbacks hop to the main thread before they touch the activity. Failures and cancellations are
 * reported through PaymemberHelper together with payChannelCode, and a completed payment goes to
 * notifyPayResult. initChannel sets up the SDK and the channel code that those reports carry.
 */
package com.prilenor.tv.app;

import android.app.Application;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.bean.Product2;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.CreateOrderResponse;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.cache.purchase.PurchaseManager;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.util.ViewUtil2;
import com.prilenor.tv.module.billing.pay.PaymemberHelper;
import com.yunos.tv.apppaysdk.business.AppPaySDK;
import com.yunos.tv.apppaysdk.business.bean.BusinessError;
import com.yunos.tv.apppaysdk.business.bean.OrderPayStatus;
import com.yunos.tv.apppaysdk.business.listener.CreateOrderCallBack;
import com.yunos.tv.apppaysdk.business.parameters.CreateOrderParams;

import java.math.BigDecimal;

public class AliPaymentChannel extends PaymentChannelBase {

    @Override
    public void initChannel() {
        initPaySdk();
        // This value is sent with each PaymemberHelper report this channel makes.
        payChannelCode = 4;
    }

    private void initPaySdk() {
        // The SDK is initialised at most once per initialized flag; the flag is set before
        // init, so a throwing init is not retried.
        if (!initialized) {
            initialized = true;
            AppPaySDK.init((Application)AppManager.getInstance().getAppContext(), "YOUR_APP_KEY", "YOUR_APP_SECRET");
        }
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void pay2(BaseActivity activity, long orderId, Product2 product) {
        PurchaseManager.getInstance().loadOrderDetail(activity, orderId,
                new ApiTask.TypedCallback<CreateOrderResponse>(){
                    @Override
                    public void onTypedResponse(BaseRequest request, HttpResponse2 response, CreateOrderResponse result) {
                        // The loading indicator is hidden on both branches, before the order is
                        // either passed on or shown as an error.
                        activity.hideLoading();

                        if(BaseResponse.isSuccess(result)){
                            BigDecimal originalPrice = product.getPrice();
                            // The limit price replaces the list price only when isLimitPriceValid
                            // accepts the product. For example, a list price of 30.00 with a valid
                            // limit price of 19.90 charges 19.90.
                            BigDecimal pricePay = isLimitPriceValid(product)? product.getLimitPrice() : originalPrice;

                            createOrderAndPay(activity, orderId, product, result.getOutTradeNo(), result.getNotifyUrl(), pricePay);
                        } else{
                            activity.showResultError(result);
                        }
                    }
                });
    }

    private void createOrderAndPay(final BaseActivity activity, final long orderId, final Product2 product, String outTradeNo, String callbackUrl, BigDecimal price) {
        // price in cents, rounded to avoid floating point truncation
        int priceInt = (int) Math.round(price.doubleValue() * 100);
        // For example, 19.90 times 100 is 1989.9999999999998 as a double, which rounds to 1990
        // where a plain cast would give 1989. The price is then sent as that decimal string,
        // "1990".
        CreateOrderParams params = new CreateOrderParams();
        params.setCallbackUrl(callbackUrl);
        params.setOrderNo(outTradeNo);
        params.setPrice("" + priceInt);
        params.setProductName(product.getName());
        params.setProductId("" + product.getId());

        // Each callback that reacts posts its work through MainThread.runOnMainThread, so the
        // activity and its views are only touched on the main thread.
        AppPaySDK.getInstance().createOrder(params, new CreateOrderCallBack() {
            @Override
            public void createOrderSuccess(String s) {

            }

            @Override
            public void createOrderFailed(BusinessError businessError) {
                MainThread.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideLoading();

                        // The code and message are joined with no separator for the toast. The
                        // same code, as a string, goes into the report with status 3.
                        ViewUtil2.showToast(activity, businessError.errorCode + businessError.errorMsg);
                        PaymemberHelper.sendPaymentRequest(activity, orderId, payChannelCode, "" + businessError.errorCode, businessError.errorMsg, 3);
                    }
                });
            }

            @Override
            public void requestFailure(final String message, Exception e) {
                MainThread.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideLoading();

                        ViewUtil2.showToast(activity, message);
                    }
                });
            }

            @Override
            public void orderPayStatus(final OrderPayStatus status) {
                MainThread.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideLoading();

                        // PAID goes to notifyPayResult with no extra data, PAY_CANCEL is reported
                        // with status 1, and PAY_FAILED is reported with status 3. Any other
                        // status only hides the loading indicator.
                        switch (status) {
                            case PAID:
                                notifyPayResult(activity, null);
                                break;

                            case PAY_CANCEL:
                                PaymemberHelper.sendPaymentRequest(activity, orderId, payChannelCode, "", "用户放弃支付", 1);
                                break;

                            case PAY_FAILED:
                                ViewUtil2.showToast(activity, "支付失败");
                                PaymemberHelper.sendPaymentRequest(activity, orderId, payChannelCode, "", "", 3);
                                break;

                            default:
                                break;
                        }
                    }
                });
            }
        });

    }
}
