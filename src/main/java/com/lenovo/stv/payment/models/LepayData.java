package com.lenovo.stv.payment.models;

/**
 * The LePay gateway's answer to a QR pay request: the address of the QR pay page of the asked
 * mode (Alipay or WeChat); the other one is null.
 */
public class LepayData {
	/**
	 * When both addresses are null, LepayManager reports no data.
	 */
	public String qrCodeUrlAli;
	public String qrCodeUrlWebchat;
}
