package com.talrizo.core.bean.response;

/**
 * Payment info of a device order for Yueme (/getYuemePaymentInfo).
 */
public class PluginOrderResponse extends OrderResponse {

	/**
	 * Yueme's spid, added to the fields of OrderResponse.
	 */
	private String spid;

	public String getSpid() {
		return spid;
	}

	public void setSpid(String spid) {
		this.spid = spid;
	}
}
