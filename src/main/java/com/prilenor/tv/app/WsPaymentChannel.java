/*
 * Payment channel with code 21, using a payment SDK. initChannel initialises the SDK once per
 * instance. pay2 loads the server pay order for the device order id, builds an order with the
 * chosen price, and starts the SDK payment on the main thread. On SDK success it shows a toast and
 * submits the payment to the server with the same price and out-trade number. When the server
 * accepts, it posts a VIP update event; on SDK failure it shows the SDK message.
 */
package com.prilenor.tv.app;

import com.pridelix.wspay.WsPayOrder;
import com.pridelix.wspay.WsPayOrderCallback;
import com.pridelix.wspay.WsPaySdk;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.EventBus;
import com.talrizo.core.bean.Product2;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.PayOrderResponse;
import com.talrizo.core.cache.purchase.PurchaseManager;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.thread.MainThread;
import com.letv.core.R;
import com.prilenor.tv.util.DialogUtil;

import java.math.BigDecimal;

/**
 * WsPay支付Channel
 */

public class WsPaymentChannel extends PaymentChannelBase {

    @Override
    public void initChannel() {
        // The SDK init comes first, but the channel code is assigned on every call.
        initSdkOnce();
        payChannelCode = 21;
    }

    private void initSdkOnce() {
        // The flag is set before init, so a second call returns early and the SDK is initialised
        // at most once per instance.
        if (initialized) {
            return;
        }
        initialized = true;
        WsPaySdk.getInstance().init(AppManager.getInstance().getAppContext(),
                1, "YOUR_APP_ID");
    }

    @Override
    public void destroy() {
        super.destroy();
    }


    @Override
    public void pay2(final BaseActivity activity, final long id, final Product2 product) {
        // Display name is the app name, a space, then the product name.
        final String proName = activity.getString(R.string.onesong_yoga_name) + " " + product.getName();

        // The order is loaded by the device order id that purchase passed in.
        PurchaseManager.getInstance().loadTraining(activity, id, new ApiTask.TypedCallback<PayOrderResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 response, final PayOrderResponse payOrder) {

                activity.hideLoading();
                if (BaseResponse.isSuccess(payOrder)) {

                    // The limit price replaces the list price only inside the coupon window
                    // recorded by recordStartTime.
                    BigDecimal price = product.getPrice();
                    if (isLimitPriceValid(product)) {
                        price = product.getLimitPrice();
                    }

                    final String outTradeNo = payOrder.getOutTradeNo();

                    // 创建订单
                    WsPayOrder wsPayOrder = new WsPayOrder();
                    wsPayOrder.setSellerOrderCode(outTradeNo);
                    // The SDK order takes a float, such as 19.90 becoming 19.9f, while the server
                    // submission later uses the BigDecimal finalPrice.
                    wsPayOrder.setPrice(price.floatValue());
                    wsPayOrder.setProName(proName);
                    // The quantity is always 1.
                    wsPayOrder.setProNum(1);

                    // Final copies let the nested callbacks read the chosen price and the order.
                    final BigDecimal finalPrice = price;

                    final WsPayOrder finalWsPayOrder = wsPayOrder;
                    // SDK pay is dispatched to the main thread, whatever thread the network
                    // callback ran on.
                    MainThread.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            WsPaySdk.getInstance().pay(activity, finalWsPayOrder, new WsPayOrderCallback() {
                                @Override
                                public void onSuccess(String orderNo) {

                                    DialogUtil.showToast(activity, "支付成功");

                                    // The server gets the out-trade number from its own pay order,
                                    // not the orderNo returned by the SDK.
                                    PurchaseManager.getInstance().submitPayment(activity, id, finalPrice, null, outTradeNo, new ApiTask.TypedCallback<BaseResponse>() {
                                        @Override
                                        public void onTypedResponse(BaseRequest request, HttpResponse2 response, BaseResponse baseResponse) {
                                            // The VIP update event is posted only when the server
                                            // accepts; otherwise nothing more happens.
                                            if (BaseResponse.isSuccess(baseResponse)) {
                                                EventBus.getInstance().post("NOTIFICATION_USER_VIP_UPDATE", null);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onFail(int code, String msg) {
                                    // Concatenating with an empty string turns a null msg into the
                                    // text "null".
                                    DialogUtil.showToast(activity, "" + msg);
                                }
                            });
                        }
                    });
                } else {
                    // A failed or null pay order goes to the activity's error display.
                    activity.showResultError(payOrder);
                }
            }
        });
    }



}
