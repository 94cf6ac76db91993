package com.talrizo.core.bean.response;

/**
 * Payment info of a device order for Yueme (/getYuemePaymentInfo).
 */
public class PluginOrderResponse extends BaseResponse {

	private String outTradeNo;
	private String notifyUrl;
	private String spid;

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

	public String getSpid() {
		return spid;
	}

	public void setSpid(String spid) {
		this.spid = spid;
	}

}
