/*
 * Response that wraps one Encourage object; the field stays null until setEncourage is called.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.Encourage;

public class EncourageResponse extends BaseResponse {

	private Encourage encourage;

	public Encourage getEncourage() {
		return encourage;
	}

	public void setEncourage(Encourage encourage) {
		this.encourage = encourage;
	}

}
