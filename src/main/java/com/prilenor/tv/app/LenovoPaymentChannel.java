/*
 * Pays through the Lenovo payment SDK. pay2 posts the SDK's init to the UI thread, then loads the
 * server order via loadComment. On success it records the order in the activity's transaction data
 * and registers a callback that unregisters itself on either outcome. It then posts the pay call
 * to the UI thread. A successful payment broadcasts a VIP update event.
 */
package com.prilenor.tv.app;

import com.talrizo.core.cache.purchase.PurchaseManager;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.EventBus;
import com.talrizo.core.bean.Product2;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.LenovoOrderResponse;
import com.talrizo.core.data.DeviceOrderPayInfo;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.util.NumberFormatUtil;
import com.lenovo.stv.payment.lepay.LenovoPayment;
import com.letv.core.R;

import java.math.BigDecimal;

public class LenovoPaymentChannel extends PaymentChannelBase {

	@Override
	public void initChannel() {
		// There is no initialized guard here, so each call just sets the flag and channel code
		// again.
		initialized = true;
        payChannelCode = 25;
	}

	@Override
	public void destroy() {
		super.destroy();
		// Unregistering here keeps a pending callback from outliving the channel.
		LenovoPayment.getInstance().unRegisterPayCallBack();
	}

	@Override
	public void pay2(final BaseActivity activity, final long deviceOrderId, final Product2 product) {

        // Both init and pay are posted to the UI thread. init is posted before the order request
        // starts, so it is queued ahead of the later pay call.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LenovoPayment.getInstance().init(activity);
            }
        });

		PurchaseManager.getInstance().loadComment(activity, deviceOrderId, new ApiTask.TypedCallback<LenovoOrderResponse>() {
			@Override
			public void onTypedResponse(BaseRequest request, HttpResponse2 response, final LenovoOrderResponse data) {
				// The loading indicator is hidden before the result is checked, so it is cleared
				// for both success and failure.
				activity.hideLoading();
				if (BaseResponse.isSuccess(data)) {
					BigDecimal price = product.getPrice();
					if (isLimitPriceValid(product)) {
						price = product.getLimitPrice();
					}
					// This price is formatted in yuan, not converted to cents as the QR channel
					// does.
					final String finalPrice = NumberFormatUtil.formatNumber(price);
					final String productId = product.getId() + "";
					final String productName = product.getName();
					final String subject = activity.getString(R.string.onesong_yoga_name);

					// Only BaseActivityTV carries transaction data, so for other activities the
					// order number and amount are not recorded.
					if(activity instanceof BaseActivityTV) {
						DeviceOrderPayInfo payInfo = ((BaseActivityTV)activity).getTransactionData();
						payInfo.setDeviceOrderId(deviceOrderId);
						payInfo.setTransactionNo(data.getOutTradeNo());
						payInfo.setPayMoney(price);
					}
					LenovoPayment.PayCallBack payCallBack = new LenovoPayment.PayCallBack() {
						@Override
						public void onPaySuccess(String s) {
							// Each callback removes itself after firing. A new one is registered
							// per pay2 call, so only the current payment is listened to.
							LenovoPayment.getInstance().unRegisterPayCallBack();
							// Only success posts the VIP update notification; a failure just
							// unregisters.
							EventBus.getInstance().post("NOTIFICATION_USER_VIP_UPDATE", null);
						}

						@Override
						public void onPayFail(int i, String s) {
							LenovoPayment.getInstance().unRegisterPayCallBack();
						}
					};
					
					
					LenovoPayment.getInstance().registerPayCallBack(payCallBack );
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LenovoPayment.getInstance().pay(data.getOutTradeNo(), productName, finalPrice, subject + productName, data.getNotifyUrl(), data.getAppId());
						}
					});
				} else {
					activity.showResultError(data);
				}
			}
		});
	}

}
