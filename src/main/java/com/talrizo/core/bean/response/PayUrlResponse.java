package com.talrizo.core.bean.response;

/**
 * The Alipay web QR payment page of a device order (/getAlipayWebQrPaymentInfoWithDeviceOrder).
 */
public class PayUrlResponse extends BaseResponse {

	/**
	 * The page behind the QR code the user scans to pay.
	 */
	private String payUrl;

	public String getPayUrl() {
		return payUrl;
	}

	public void setPayUrl(String payUrl) {
		this.payUrl = payUrl;
	}

}
