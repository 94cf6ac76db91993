/*
 * Pays through an external cashier app reached by an implicit intent action. pay2 formats the
 * effective price and the product name first, then sends the price with the entity id to
 * PurchaseManager. On success it launches the cashier with the amount, name, charging duration,
 * partner id, sign and extra attributes from the response. On failure the response error is shown.
 */
package com.prilenor.tv.app;

import android.content.Intent;

import com.talrizo.core.cache.purchase.PurchaseManager;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.bean.Product2;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.ChargingResponse;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.net.ApiTask.TypedCallback;
import com.talrizo.core.util.NumberFormatUtil;
import com.letv.core.R;

import java.math.BigDecimal;

public class DomyPaymentChannel extends PaymentChannelBase {
    @Override
    public void initChannel() {
        initialized = true;
        payChannelCode = 10;
    }

    @Override
    public void destroy() {
        super.destroy();

    }

    @Override
    public void pay2(final BaseActivity activity, long entityId, Product2 product) {
        BigDecimal price = product.getPrice();
        if(isLimitPriceValid(product)){
            price = product.getLimitPrice();
        }
        // Formatted once and used both in the server request and as the cashier's cashAmt, so both
        // see the same amount string.
        final String productPrice = NumberFormatUtil.formatNumber(price);
        // The name shown by the cashier is the app name, a space, then the product name.
        final String productName = activity.getString(R.string.onesong_yoga_name) + " " + product.getName();
        PurchaseManager.getInstance().loadCourseDetail(activity, entityId, productPrice, new TypedCallback<ChargingResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 response, ChargingResponse chargingResponse) {
                activity.hideLoading();

                if (BaseResponse.isSuccess(chargingResponse)) {
                    Intent intent = new Intent();
                    // Implicit intent on the cashier action with the default category, started
                    // with startActivity, so no result comes back to this channel.
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setAction("com.hiveview.pay.cashpay");
                    intent.putExtra("cashAmt", productPrice);
                    intent.putExtra("productName", productName);
                    intent.putExtra("chargingName", "");
                    intent.putExtra("chargingDuration", chargingResponse.getChargingDuration());
                    intent.putExtra("partnerId", chargingResponse.getPartnerId());
                    // The server's sign value is passed under the token key.
                    intent.putExtra("token", chargingResponse.getSign());
                    // The notify URL and package name are fixed strings, not values from the
                    // response.
                    intent.putExtra("notifyUrl", "http://pay.example:8080/ftec/verifyDomyPay");
                    intent.putExtra("packageName", "com.prilenor.tv.common");

                    intent.putExtra("appendAttr", chargingResponse.getAppendAttr());
                    activity.startActivity(intent);
                } else {
                    activity.showResultError(chargingResponse);
                }
            }
        });

    }
}
