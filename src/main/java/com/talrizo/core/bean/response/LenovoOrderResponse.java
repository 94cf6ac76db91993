package com.talrizo.core.bean.response;

/**
 * Payment info of a device order for Lenovo (/getLenovoTvPaymentInfo).
 */
public class LenovoOrderResponse extends OrderResponse {

	/**
	 * Lenovo's app id, added to the fields of OrderResponse.
	 */
	private String appId;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
}
