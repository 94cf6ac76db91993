package com.talrizo.core.bean.response;

/**
 * Payment info of a device order for Hisense and WangSu (/getHisenseTvPaymentInfo, /getWangSuTvPaymentInfo).
 */
public class PayOrderResponse extends OrderResponse {

	/**
	 * The MD5 key shared by the Hisense and WangSu infos.
	 */
	private String paymentMD5Key;

	public String getPaymentMD5Key() {
		return paymentMD5Key;
	}

	public void setPaymentMD5Key(String paymentMD5Key) {
		this.paymentMD5Key = paymentMD5Key;
	}
}
