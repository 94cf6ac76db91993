/*
 * Fetches Alipay TV payment info for an order from the ec service, with an optional coupon
 * instance.
 */
package com.talrizo.core.api.ec.pay.alipay;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.api.ec.EcPlainBaseRequest;

import java.util.Set;

public class AlipayTvPaymentInfoQuery extends EcPlainBaseRequest {

	long orderId;
	Long couponInstId;

	public AlipayTvPaymentInfoQuery(Context context, long orderId, Long couponInstId) {
		super(context);
		this.orderId = orderId;
		this.couponInstId = couponInstId;
	}

	@Override
	public String getPath() {
		return "/getAlipayTvPaymentInfo2";
	}

	@Override
	protected void fillParams(Set<KeyValue<String, String>> params) {
		putParams(params, "order_id", "" + orderId);
		// A null coupon id leaves coupon_inst_id out, so the request carries no coupon.
		if (this.couponInstId != null) {
			putParams(params, "coupon_inst_id", "" + couponInstId);
		}
	}

}
