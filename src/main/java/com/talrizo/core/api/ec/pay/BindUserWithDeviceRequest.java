/*
 * Asks the ec service to bind the user to this device; fillParams adds no parameters of its own.
 */
package com.talrizo.core.api.ec.pay;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.api.ec.EcPlainBaseRequest;

import java.util.Set;

public class BindUserWithDeviceRequest extends EcPlainBaseRequest {

	public BindUserWithDeviceRequest(Context context) {
		super(context);
	}

	@Override
	public String getPath() {
		return "/bindUserWithDevice";
	}

	@Override
	protected void fillParams(Set<KeyValue<String, String>> params) {

	}

}
