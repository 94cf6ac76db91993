/*
 * Fetches web QR-code Alipay payment info for a device order from the ec service. Price, subject
 * and image width in pixels are each sent only when non-null.
 */
package com.talrizo.core.api.ec.pay.alipay;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.api.ec.EcPlainBaseRequest;

import java.math.BigDecimal;
import java.util.Set;

public class AlipayWebQrPaymentInfoQuery extends EcPlainBaseRequest {

	long deviceOrderId;
	BigDecimal price;
	String subject;
	Integer widthPx;

	public AlipayWebQrPaymentInfoQuery(Context context, long deviceOrderId, BigDecimal price, String subject,
			Integer widthPx) {
		super(context);
		this.deviceOrderId = deviceOrderId;
		this.widthPx = widthPx;
		this.subject = subject;
		this.price = price;
	}

	@Override
	public String getPath() {
		return "/getAlipayWebQrPaymentInfoWithDeviceOrder";
	}

	@Override
	protected void fillParams(Set<KeyValue<String, String>> params) {
		putParams(params, "device_order_id", "" + deviceOrderId);
		if (this.price != null) {
			// The price comes from BigDecimal.toString, so its scale is kept as it is.
			putParams(params, "price", "" + price);
		}
		// An empty subject is still sent; only a null one is skipped.
		if (this.subject != null) {
			putParams(params, "subject", "" + subject);
		}
		if (this.widthPx != null) {
			putParams(params, "width_px", "" + widthPx);
		}
	}

}
