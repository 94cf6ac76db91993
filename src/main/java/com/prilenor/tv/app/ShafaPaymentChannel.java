/*
 * Payment channel with code 18, driven by a payment SDK. initChannel marks the channel ready and
 * initialises the SDK with the app context and credentials. pay2 picks the price, loads the server
 * order for the device order id, and then builds the SDK order. That order carries the out-trade
 * number, product name, quantity, amount, notify URL and description, and is submitted with a
 * status callback. Only a success toast follows; this channel sends no confirmation back to the
 * server.
 */
package com.prilenor.tv.app;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.bean.Product2;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.OrderResponse;
import com.talrizo.core.cache.purchase.PurchaseManager;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.util.NumberFormatUtil;
import com.letv.core.R;
import com.prilenor.tv.util.DialogUtil;
import com.ixvevio.pay.a_2;
import com.ixvevio.pay.b_2;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 沙发支付Channel
 */

public class ShafaPaymentChannel extends PaymentChannelBase {

    /**
     * initialized and the code are set before the SDK call, and every call repeats the SDK
     * initialisation.
     */
    @Override
    public void initChannel() {
        initialized = true;
        payChannelCode = 18;
        // 用AppId和AppSecret初始化支付SDK
        b_2.a(AppManager.getInstance().getAppContext(), "YOUR_APP_ID", "YOUR_APP_SECRET");
    }

    @Override
    public void destroy() {
        // Adds nothing beyond the base cleanup of the pending order request.
        super.destroy();
    }


    @Override
    public void pay2(final BaseActivity activity, final long id, final Product2 product) {
        BigDecimal price = product.getPrice();
        // Example: price 30 and limit price 19.9 inside the coupon window give an amount of 19.9;
        // outside the window it stays 30.
        if (isLimitPriceValid(product)) {
            price = product.getLimitPrice();
        }
        NumberFormatUtil.formatNumber(price);
        final String productId = product.getId() + "";
        final String productName = product.getName();
        final String title = activity.getString(R.string.onesong_yoga_name);
        // The amount is captured as a double before the asynchronous call, so the price is fixed
        // when pay2 starts.
        final double amount = price.doubleValue();


        PurchaseManager.getInstance().loadMemberInfo(activity, id, new ApiTask.TypedCallback<OrderResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 response, final OrderResponse order) {

                // Loading is hidden before the success check, so both branches clear it.
                activity.hideLoading();
                if (BaseResponse.isSuccess(order)) {

                    // 创建订单
                    a_2 orderInfo = new a_2();

                    JSONObject jsonObject = new JSONObject();
                    // A JSONException is only printed, and the object is still passed on without
                    // the key.
                    try {
                        jsonObject.put("outTradeNo", order.getOutTradeNo());
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                    // 设置订单参数
                    orderInfo.a(jsonObject);
                    orderInfo.a(productName);           // 商品名
                    // The quantity is always 1.
                    orderInfo.a(1);                 // 商品个数
                    orderInfo.a(amount);                    // 商品金额
                    orderInfo.b(order.getNotifyUrl());
                    orderInfo.a(title, productName + "",
                            "客服电话：400-000-0000");    // 描述信息
                    b_2.a(orderInfo, new b_2.a() {
                        @Override
                        public void a(int statusCode, a_2 orderInfo) {
                            // Only status 11 shows the success toast; every other status is
                            // ignored without a message.
                            switch (statusCode) {
                                case 11:
                                    DialogUtil.showToast(activity, "支付成功");
                                    break;
                                default:
                                    break;
                            }
                        }
                    });

                } else {
                    // A failed or null order response goes to the activity's error display.
                    activity.showResultError(order);
                }
            }
        });


    }
}
