package com.talrizo.core.bean.response;

/**
 * Payment info of a device order for Selnolix (/getSelnolixTvPaymentInfo).
 */
public class SelnolixOrderResponse extends OrderResponse {

	/**
	 * appId, cpId and md5Key are Selnolix's own, added to the fields of OrderResponse.
	 */
	private String appId;
	private String cpId;
	private String md5Key;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getCpId() {
		return cpId;
	}

	public void setCpId(String cpId) {
		this.cpId = cpId;
	}

	public String getMd5Key() {
		return md5Key;
	}

	public void setMd5Key(String md5Key) {
		this.md5Key = md5Key;
	}
}
