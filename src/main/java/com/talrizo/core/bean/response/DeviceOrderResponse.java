/*
 * Response that wraps a single Order in deviceOrder; the field stays null until setDeviceOrder is
 * called.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.Order;

public class DeviceOrderResponse extends BaseResponse {

	private Order deviceOrder;

	public Order getDeviceOrder() {
		return deviceOrder;
	}

	public void setDeviceOrder(Order deviceOrder) {
		this.deviceOrder = deviceOrder;
	}

}
