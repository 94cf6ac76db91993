package com.talrizo.core.bean.response;

/**
 * The URL a QR code shows (QR login, account checks).
 */
public class AccountCheckResponse extends BaseResponse {

	/**
	 * The text the QR code encodes, shown as it is.
	 */
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
