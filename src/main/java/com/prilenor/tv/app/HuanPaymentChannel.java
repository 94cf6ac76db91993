/*
 * Pays through HuanPayActivity. pay2 computes the effective price in fen and the product fields
 * before asking PurchaseManager for an order. On success it launches the pay activity with those
 * fields plus the trade number, app id and notify URL from the response. On failure the response
 * error is shown.
 */
package com.prilenor.tv.app;

import android.content.Intent;

import com.talrizo.core.cache.purchase.PurchaseManager;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.bean.Product2;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.HuanOrderResponse;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.net.ApiTask.TypedCallback;
import com.talrizo.tv.huan.HuanPayActivity;
import com.letv.core.R;

import java.math.BigDecimal;

//欢周边
public class HuanPaymentChannel extends PaymentChannelBase {
    @Override
    public void initChannel() {
        initialized = true;
        payChannelCode = 17;
    }


    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void pay2(final BaseActivity activity, final long entityId, final Product2 product) {
        BigDecimal price = product.getPrice();
        if (isLimitPriceValid(product)) {
            price = product.getLimitPrice();
        }
        // Price in fen as a string: 19.90 gives 1990, and Math.round absorbs double error, so 0.29
        // gives 29 although 0.29 * 100 is slightly below 29.
        final String productPrice = "" + (int) Math.round(price.doubleValue() * 100); //分
        final String productId = "" + product.getId();
        final String productName = product.getName();
        // The description is the app name, a space, then the product name.
        final String productDesc = activity.getString(R.string.onesong_yoga_name) + " " + productName;
        // The order request uses entityId; the fields computed above are final so the callback can
        // use them.
        PurchaseManager.getInstance().loadUserCoupon(activity, entityId, new TypedCallback<HuanOrderResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 response, HuanOrderResponse orderResponse) {
                activity.hideLoading();
                if (BaseResponse.isSuccess(orderResponse)) {
                    Intent intent2 = new Intent();
                    intent2.setClass(activity, HuanPayActivity.class);

                    intent2.putExtra("productName", productName);
                    intent2.putExtra("productCount", "1");
                    intent2.putExtra("productPrice", productPrice);
                    intent2.putExtra("productDescribe", productDesc);
                    intent2.putExtra("appSerialNo", orderResponse.getOutTradeNo());
                    // The response's app id is sent under the appPayKey key.
                    intent2.putExtra("appPayKey", orderResponse.getAppId());
                    intent2.putExtra("noticeUrl", orderResponse.getNotifyUrl());
                    intent2.putExtra("orderType", "rmb");
                    intent2.putExtra("signType", "sort_md5");
                    intent2.putExtra("huan", true);
                    // Plain startActivity, so no result comes back to this channel.
                    activity.startActivity(intent2);
                } else {
                    activity.showResultError(orderResponse);
                }
            }
        });
    }
}
