package com.talrizo.core.bean.response;

/**
 * Payment info of a device order for Huan (/getHuanTvPaymentInfo).
 */
public class HuanOrderResponse extends BaseResponse {

	private String outTradeNo;
	private String appId;
	private String notifyUrl;

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

}
