/*
 * Pays for a product through the Dangbei payment activity, driven by an order status lookup for
 * entityId. Only on a successful response does pay2 do its work. It builds price, name and
 * description, picks a channel tag from the app's channel, and records the order in the activity's
 * transaction data when one is available. It then launches DangBeiPayActivity for a result. On
 * failure the response error is shown instead.
 */
package com.prilenor.tv.app;

import android.content.Intent;

import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;
import com.talrizo.core.cache.purchase.PurchaseManager;
import com.talrizo.core.app.AppManager;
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
public class DangbeiPaymentChannel extends PaymentChannelBase {
    @Override
    public void initChannel() {
        initialized = true;
        payChannelCode = 16;
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void pay2(final BaseActivity activity, final long entityId, final Product2 product) {
        // The status for entityId comes from PurchaseManager; the callback hides loading whatever
        // the outcome.
        PurchaseManager.getInstance().loadVideoStatus(activity, entityId, new TypedCallback<PayStatusResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 response, PayStatusResponse payStatusResponse) {
                activity.hideLoading();

                if (BaseResponse.isSuccess(payStatusResponse)) {
                    BigDecimal price = product.getPrice();
                    if (isLimitPriceValid(product)) {
                        price = product.getLimitPrice();
                    }
                    String productPrice = NumberFormatUtil.formatNumber(price);
                    String id = "" + product.getId();
                    String productName = product.getName();
                    String appName = activity.getString(R.string.onesong_yoga_name);
                    // This default is always overwritten by the branch below.
                    String appType = "DB_znds_pay";

                    String channelCode = AppManager.getInstance().getChannel();
                    // Maps the app channel to the tag sent to Dangbei: tv_yoga_dangbei becomes
                    // DB_znds_pay, and any other channel, e.g. foo, is sent as foo; a null channel
                    // fails equals and yields a null tag.
                    if ("tv_yoga_dangbei".equals(channelCode)) {
                        appType = "DB_znds_pay";
                    } else {
                        appType = channelCode;
                    }

                    // Records the order only for a BaseActivityTV, storing entityId as the device
                    // order id along with the server trade number and effective price.
                    if(activity instanceof BaseActivityTV){
                        DeviceOrderPayInfo transactionData = ((BaseActivityTV) activity).getTransactionData();
                        transactionData.setDeviceOrderId(entityId);
                        transactionData.setTransactionNo(payStatusResponse.getOutTradeNo());
                        transactionData.setPayMoney(price);
                    }

                    Intent intent = new Intent();
                    intent.setClass(activity, DangBeiPayActivity.class);
                    intent.putExtra("PID", id);
                    intent.putExtra("Pname", productName);
                    intent.putExtra("Pprice", productPrice);
                    // The description joins the app name and product name with a single space.
                    intent.putExtra("Pdesc", appName + " " + productName);
                    intent.putExtra("Pchannel", appType);
                    intent.putExtra("order", payStatusResponse.getOutTradeNo());
                    intent.putExtra("extra", payStatusResponse.getExtra());
                    // Uses request code 1001, the same as Dangbei2PaymentChannel, so both deliver
                    // their result to the activity under that code.
                    activity.startActivityForResult(intent, 1001);
                } else {
                    activity.showResultError(payStatusResponse);
                }
            }
        });
    }

}
