package com.talrizo.core.bean.response;

/**
 * Payment info of a device order for Lenovo (/getLenovoTvPaymentInfo).
 */
public class LenovoOrderResponse extends BaseResponse {

	private String outTradeNo;
	private String notifyUrl;
	private String appId;

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

}
