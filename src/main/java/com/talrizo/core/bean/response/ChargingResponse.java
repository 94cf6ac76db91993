package com.talrizo.core.bean.response;

/**
 * Payment info of a device order for Domy's cashier (/getDomyPaymentInfo).
 */
public class ChargingResponse extends BaseResponse {

	/**
	 * A String, not a number, kept as the server sent it.
	 */
	private String chargingDuration;
	private String partnerId;
	/**
	 * Handed on as received with the other fields; this class does not compute it.
	 */
	private String sign;
	private String appendAttr;

	public String getChargingDuration() {
		return chargingDuration;
	}

	public void setChargingDuration(String chargingDuration) {
		this.chargingDuration = chargingDuration;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getAppendAttr() {
		return appendAttr;
	}

	public void setAppendAttr(String appendAttr) {
		this.appendAttr = appendAttr;
	}

}
