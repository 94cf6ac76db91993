/*
 * Tells the ec service that a device-order payment finished and asks it to verify the result. It
 * sends the order id, plus the paid amount and the third-party account and number when they are
 * given.
 */
package com.talrizo.core.api.ec.pay;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.api.ec.EcPlainBaseRequest;

import java.math.BigDecimal;
import java.util.Set;

/**
 * 
 * 完成支付、验证支付结果
 * 
 */
public class FinishPayVerifyRequest extends EcPlainBaseRequest {
	long deviceOrderId;
	BigDecimal payMoney;
	String tAccount;
	String tNo;

	public FinishPayVerifyRequest(Context context, long deviceOrderId, BigDecimal payMoney, String tAccount,
			String tNo) {
		super(context);
		this.deviceOrderId = deviceOrderId;
		this.payMoney = payMoney;
		this.tAccount = tAccount;
		this.tNo = tNo;
	}

	@Override
	public String getPath() {
		return "/finishPayVerifyWithDevice";
	}

	@Override
	protected void fillParams(Set<KeyValue<String, String>> params) {
		putParams(params, "device_order_id", "" + deviceOrderId);
		if (this.payMoney != null) {
			// BigDecimal.toString keeps the scale, so 9.90 is sent as "9.90", not "9.9".
			putParams(params, "pay_money", this.payMoney.toString());
		}
		// A null or blank account or number is left out.
		if (this.tAccount != null && this.tAccount.trim().length() > 0) {
			putParams(params, "t_account", this.tAccount);
		}
		if (this.tNo != null && this.tNo.trim().length() > 0) {
			putParams(params, "t_no", this.tNo);
		}
	}

}
