/*
 * Pays through the QR-code SDK. pay2 turns the product's price into a cents string and a display
 * string, and works out the membership deadline the purchase will give. It then asks the server
 * for an order record and requests a QR code for that order from the SDK. On success it opens
 * JimiPaymentActivity with the price, the QR payload and the deadline. The loading indicator is
 * hidden on each outcome.
 */
package com.prilenor.tv.app;

import android.content.Intent;
import android.text.format.DateFormat;

import com.talrizo.core.cache.SimpleCache;
import com.talrizo.core.cache.purchase.PurchaseManager;
import com.talrizo.core.config.UserSession;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.bean.Product2;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.JimiOrderResponse;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.util.NumberFormatUtil;
import com.talrizo.core.util.ViewUtil2;
import com.letv.core.R;
import com.pelraren.pay.OnHttpCallback;
import com.pelraren.pay.PelrarenPaySdk;

import java.math.BigDecimal;

public class JimiPaymentChannel extends PaymentChannelBase {
	@Override
	public void initChannel() {
		// The SDK is initialised only once per channel object, guarded by the inherited
		// initialized flag.
		if (initialized)
			return;
		initialized = true;
		payChannelCode = 27;
		PelrarenPaySdk.getInstance().init("YOUR_PELRAREN_APP_ID", "YOUR_PELRAREN_APP_SECRET", "YOUR_PELRAREN_APP_NAME");
	}

	@Override
	public void pay2(final BaseActivity activity, final long deviceOrderId, final Product2 product) {
		BigDecimal price = product.getPrice();
		if (isLimitPriceValid(product)) {
			price = product.getLimitPrice();
		}
		// The SDK takes the amount in cents. For example, 12.5 becomes 1250; the int cast
		// truncates any fractional remainder.
		final String finalPrice = NumberFormatUtil.formatNumber((int) (price.doubleValue()*100));
		final String body = activity.getString(R.string.onesong_yoga_name);
		final String title = product.getName();
		final String productId = String.valueOf(product.getId());
		// priceText keeps the yuan amount for display on the payment page.
		final String priceText = NumberFormatUtil.formatNumber(price.doubleValue());
		// The deadline starts from the cached member deadline (0 if none). For a VIP user it is
		// replaced by the membership's failure time, and then addMemberTime extends it by this
		// product.
		long deadlineLong = SimpleCache.getInstance().getLong("KEYSC_L_PAYMEMBER_DEADLINE", 0);
		if(UserSession.getInstance().isVip()) {
			deadlineLong = UserSession.getInstance().getPayMember().getFailureTime().getTime();
		}
		deadlineLong = PurchaseManager.addMemberTime(deadlineLong, product);
		// The formatted date is only shown on the payment page.
		final String deadlineText = DateFormat.format("yyyy年MM月dd日", deadlineLong).toString();
		PurchaseManager.getInstance().loadRecord(activity, deviceOrderId, new ApiTask.TypedCallback<JimiOrderResponse>() {
			@Override
			public void onTypedResponse(BaseRequest request, HttpResponse2 response, JimiOrderResponse data) {
				if (BaseResponse.isSuccess(data)) {
					// 请求二维码
					PelrarenPaySdk.getInstance().getQrCode(productId, data.getOutTradeNo(), finalPrice, body + title, "", data.getNotifyUrl(), new OnHttpCallback() {
						@Override
						public void onSuccess(String data) {
							activity.hideLoading();
							// The QR payload string is passed unchanged; JimiPaymentActivity
							// parses it as JSON.
							Intent intent = new Intent();
							intent.setClass(activity, JimiPaymentActivity.class);
							intent.putExtra("PRICE", priceText);
							intent.putExtra("JIMI_QRCODE", data);
							intent.putExtra("VIP_DEADLINE", deadlineText);
							activity.startActivity(intent);
						}

						@Override
						public void onError(int i, String s) {
							activity.hideLoading();
						}
					});
				} else {
					// On a failed order response the loading indicator is hidden and the server
					// error is shown instead of requesting a QR code.
					activity.hideLoading();
					ViewUtil2.showError(activity, data);
				}
			}
		});
	}

}
