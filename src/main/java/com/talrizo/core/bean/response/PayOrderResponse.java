package com.talrizo.core.bean.response;

/**
 * Payment info of a device order for Hisense and WangSu (/getHisenseTvPaymentInfo, /getWangSuTvPaymentInfo).
 */
public class PayOrderResponse extends BaseResponse {

	private String outTradeNo;
	private String notifyUrl;
	private String paymentMD5Key;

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

	public String getPaymentMD5Key() {
		return paymentMD5Key;
	}

	public void setPaymentMD5Key(String paymentMD5Key) {
		this.paymentMD5Key = paymentMD5Key;
	}

}
