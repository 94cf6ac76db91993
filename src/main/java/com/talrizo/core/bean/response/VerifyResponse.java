package com.talrizo.core.bean.response;

/**
 * Whether the share poster shown after a lesson has been read (/checkReadCurrentShownPoster).
 */
public class VerifyResponse extends BaseResponse {

	/**
	 * true once the poster has been read; false also when the field is missing.
	 */
	private boolean result;

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

}
