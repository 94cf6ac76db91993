/*
 * Pays for a product through the Dangbei payment activity. pay2 first asks PurchaseManager for the
 * status of the given device order and acts only on success. It builds the price, name and
 * description, and if the activity is a BaseActivityTV it records the order in its transaction
 * data. It then launches DangBeiPayActivity and waits for a result. On a failed response the error
 * is shown and nothing is launched.
 */
package com.prilenor.tv.app;

import android.content.Intent;

import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;
import com.talrizo.core.cache.purchase.PurchaseManager;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.bean.Product2;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.PayStatusResponse;
import com.talrizo.core.data.DeviceOrderPayInfo;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.net.ApiTask.TypedCallback;
import com.talrizo.core.util.NumberFormatUtil;
import com.letv.core.R;

import java.math.BigDecimal;

//当贝商店
public class Dangbei2PaymentChannel extends PaymentChannelBase {
    @Override
    public void initChannel() {
        initialized = true;
        payChannelCode = 22;
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void pay2(final BaseActivity activity, final long deviceOrderId, final Product2 product) {
        // The deviceOrderId passed to pay2 is sent with this request and stored in the transaction
        // data below; all further work happens in the callback.
        PurchaseManager.getInstance().loadProgramStatus(activity, deviceOrderId, new TypedCallback<PayStatusResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 response, PayStatusResponse payStatusResponse) {
                activity.hideLoading();

                if (BaseResponse.isSuccess(payStatusResponse)) {
                    BigDecimal price = product.getPrice();
                    if (isLimitPriceValid(product)) {
                        price = product.getLimitPrice();
                    }
                    String productPrice = NumberFormatUtil.formatNumber(price);
                    // Product id is sent as a string via concatenation, so 42 becomes "42".
                    String id = "" + product.getId();
                    String productName = product.getName();
                    String appName = activity.getString(R.string.onesong_yoga_name);
                    // The channel tag is a fixed value here, whereas DangbeiPaymentChannel derives
                    // it from the app channel.
                    String appType = "DBAL";

                    // Only a BaseActivityTV carries transaction data; other activities still
                    // launch the payment, but the order id, trade number and amount are not
                    // recorded.
                    if(activity instanceof BaseActivityTV){
                        DeviceOrderPayInfo transactionData = ((BaseActivityTV) activity).getTransactionData();
                        transactionData.setDeviceOrderId(deviceOrderId);
                        transactionData.setTransactionNo(payStatusResponse.getOutTradeNo());
                        // The recorded amount is the effective BigDecimal price, limit price
                        // included, not the formatted string sent in the intent.
                        transactionData.setPayMoney(price);
                    }

                    Intent intent = new Intent();
                    intent.setClass(activity, DangBeiPayActivity.class);
                    intent.putExtra("PID", id);
                    intent.putExtra("Pname", productName);
                    intent.putExtra("Pprice", productPrice);
                    intent.putExtra("Pdesc", appName + " " + productName);
                    intent.putExtra("Pchannel", appType);
                    intent.putExtra("order", payStatusResponse.getOutTradeNo());
                    intent.putExtra("extra", payStatusResponse.getExtra());
                    // Request code 1001 routes the outcome to the calling activity's
                    // onActivityResult.
                    activity.startActivityForResult(intent, 1001);
                } else {
                    activity.showResultError(payStatusResponse);
                }
            }
        });
    }
}
