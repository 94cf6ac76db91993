package com.talrizo.core.bean;

import java.util.Date;

/**
 * The user's membership: vip is 1 for a member, failureTime is when the membership ends.
 */
public class PayMember extends BaseBean {

	/**
	 * Public with no accessors; any value other than 1 means not a member.
	 */
	public int vip;

	private Date failureTime;

	public Date getFailureTime() {
		return failureTime;
	}

	public void setFailureTime(Date failureTime) {
		this.failureTime = failureTime;
	}

}
