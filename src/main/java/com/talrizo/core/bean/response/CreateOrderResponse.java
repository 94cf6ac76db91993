package com.talrizo.core.bean.response;

/**
 * Payment info of a device order for the Alipay TV cashier (/getAlipayTvPaymentInfo2).
 */
public class CreateOrderResponse extends BaseResponse {

	private String outTradeNo;
	private String notifyUrl;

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

}
