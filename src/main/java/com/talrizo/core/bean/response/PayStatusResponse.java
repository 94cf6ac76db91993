/*
 * Response with the same two string fields as PayResultResponse, extra and outTradeNo, kept as a
 * separate type.
 */
package com.talrizo.core.bean.response;

public class PayStatusResponse extends BaseResponse {
	
	private String extra;

	private String outTradeNo;

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}
	
	
}
