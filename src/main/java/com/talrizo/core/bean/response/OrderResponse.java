package com.talrizo.core.bean.response;

/**
 * Payment info of a device order for the Fun and Shafa stores (/getFunTvPaymentInfo, /getShafaPaymentInfo);
 * the other stores' payment infos add their own fields to it.
 */
public class OrderResponse extends BaseResponse {

	/**
	 * Shared by every subclass; a field added here reaches every store's payment info.
	 */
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
