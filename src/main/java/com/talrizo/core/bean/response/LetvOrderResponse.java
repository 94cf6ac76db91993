package com.talrizo.core.bean.response;

/**
 * Payment info of a device order for LeTV (/getLeTvPaymentInfo2).
 */
public class LetvOrderResponse extends BaseResponse {

	/**
	 * Extends BaseResponse, not OrderResponse, so it carries no notifyUrl.
	 */
	private String outTradeNo;

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}

}
