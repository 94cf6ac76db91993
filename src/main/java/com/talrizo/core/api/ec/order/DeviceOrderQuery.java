/*
 * Looks up one device order on the ec service by its id.
 */
package com.talrizo.core.api.ec.order;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.api.ec.EcPlainBaseRequest;

import java.util.Set;

public class DeviceOrderQuery extends EcPlainBaseRequest {
	long deviceOrderId;

	public DeviceOrderQuery(Context context, long deviceOrderId) {
		super(context);
		this.deviceOrderId = deviceOrderId;
	}

	@Override
	public String getPath() {
		return "/queryDeviceOrder";
	}

	@Override
	protected void fillParams(Set<KeyValue<String, String>> params) {
		// The long id is sent as decimal text, so 42 becomes "42".
		putParams(params, "device_order_id", "" + deviceOrderId);
	}

}
