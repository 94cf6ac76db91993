package com.talrizo.core.bean;

/**
 * A QR payment: the content of its QR code.
 */
public class PayInfo extends BaseBean {

	/**
	 * Text to render as a QR code, not an image of one.
	 */
	private String qrCode;

	public String getQrCode() {
		return qrCode;
	}

	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}

}
