/*
 * Fetches the device orders not yet bound to a user from the ec service; fillParams adds no
 * parameters of its own.
 */
package com.talrizo.core.api.ec.order;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.api.ec.EcPlainBaseRequest;

import java.util.Set;

public class UnbindDeviceOrdersQuery extends EcPlainBaseRequest {
	public UnbindDeviceOrdersQuery(Context context) {
		super(context);
	}

	@Override
	public String getPath() {
		return "/getUnbindDeviceOrders";
	}

	@Override
	protected void fillParams(Set<KeyValue<String, String>> params) {
	}

}
