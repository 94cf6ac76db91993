/*
 * Response that wraps a single PayInfo, stored and read under the name paynfo.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.PayInfo;

public class PayInfoResponse extends BaseResponse {

	private PayInfo paynfo;

	public PayInfo getPaynfo() {
		return paynfo;
	}

	public void setPaynfo(PayInfo paynfo) {
		this.paynfo = paynfo;
	}

}
