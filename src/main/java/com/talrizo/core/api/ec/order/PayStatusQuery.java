/*
 * Queries a payment status service on a fixed host outside the app's own servers, sending the
 * package name and the signature.
 */
package com.talrizo.core.api.ec.order;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.net.BaseRequest;

import java.util.Set;

public class PayStatusQuery extends BaseRequest {

	private String appPkgName = null;
	private String sign = null;

	public PayStatusQuery(Context context, String appPkgName, String sign) {
		super(context);
		this.sign = sign;
		this.appPkgName = appPkgName;
		setHost("http://paystatus.example");
		// Built disabled, so ApiTask adds none of the app's common parameters for this outside
		// service.
		setEnabled(false);
	}

	@Override
	public String getPath() {
		return "/app/v1/pay/status";
	}

	@Override
	protected void fillParams(Set<KeyValue<String, String>> params) {
		// A null argument is sent as the text "null", since each value is joined onto an empty
		// string.
		putParams(params, "appPkgName", "" + appPkgName);
		putParams(params, "sign", "" + sign);
	}

}
