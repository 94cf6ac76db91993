/*
 * Response that carries two strings, extra and outTradeNo, both null until set.
 */
package com.talrizo.core.bean.response;

public class PayResultResponse extends BaseResponse {
	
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
