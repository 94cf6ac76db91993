package com.talrizo.core.bean;

/**
 * The state of a TV QR code; dakaStatus 1 or 2 tells the check-in state.
 */
public class TvQrCode extends BaseBean {

	private Integer dakaStatus;

	public Integer getDakaStatus() {
		return dakaStatus;
	}

	public void setDakaStatus(Integer dakaStatus) {
		this.dakaStatus = dakaStatus;
	}

}
