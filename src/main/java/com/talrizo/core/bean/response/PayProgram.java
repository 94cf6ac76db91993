package com.talrizo.core.bean.response;

import com.talrizo.core.bean.BaseBean;

import java.util.Date;

/**
 * The purchase of a program; failureTime is when it ends.
 */
public class PayProgram extends BaseBean {

	/**
	 * A Date, while PayTrainingPlan keeps its failureTime as epoch ms.
	 */
	private Date failureTime;

	public Date getFailureTime() {
		return failureTime;
	}

	public void setFailureTime(Date failureTime) {
		this.failureTime = failureTime;
	}

}
