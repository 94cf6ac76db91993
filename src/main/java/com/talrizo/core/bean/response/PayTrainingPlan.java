package com.talrizo.core.bean.response;

import com.talrizo.core.bean.BaseBean;

/**
 * The purchase of a training plan; failureTime (epoch ms) is when it ends.
 */
public class PayTrainingPlan extends BaseBean {

	/**
	 * Epoch ms as a long; 0 when the field is missing.
	 */
	private long failureTime;

	public long getFailureTime() {
		return failureTime;
	}

	public void setFailureTime(long failureTime) {
		this.failureTime = failureTime;
	}

}
