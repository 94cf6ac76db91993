/*
 * Reports a failed device-order payment to the ec service, with the order id, pay way, error code
 * and message, failure type and description.
 */
package com.talrizo.core.api.ec.order;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.api.ec.EcPlainBaseRequest;

import java.util.Set;

public class DeviceOrderFailLog extends EcPlainBaseRequest {
	private long deviceOrderId;
	private int payWay;
	private String errorCode;
	private String errorMessage;
	private int failType;
	private String description;

	public DeviceOrderFailLog(Context context, long deviceOrderId, int payWay, String errorCode, String errorMessage,
			int failType, String description) {
		super(context);
		this.deviceOrderId = deviceOrderId;
		this.payWay = payWay;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.failType = failType;
		this.description = description;
	}

	@Override
	public String getPath() {
		return "/addDeviceOrderFailLog";
	}

	@Override
	protected void fillParams(Set<KeyValue<String, String>> params) {
		putParams(params, "order_id", "" + deviceOrderId);
		putParams(params, "pay_way", "" + payWay);
		// Every field is always sent; a null string goes out as the literal text "null", because
		// it is joined onto an empty string.
		putParams(params, "error_code", "" + errorCode);
		putParams(params, "error_message", "" + errorMessage);
		putParams(params, "fail_type", "" + failType);
		putParams(params, "description", "" + description);
	}

}
