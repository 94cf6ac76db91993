package com.talrizo.core.bean.plan;

import com.talrizo.core.bean.BaseBean;

import java.util.Date;

/**
 * A pause in a plan: from startDate on, the remaining days move by interval days.
 */
public class OffDate extends BaseBean {

	private Date startDate;
	/**
	 * Days the rest of the plan moves from startDate on; e.g. 3 turns day 10 into day 13.
	 */
	private int interval;

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

}
