package com.talrizo.core.bean;

/**
 * A followed user's training total in a ranking period.
 */
public class FollowTrain extends BaseBean {

	private long userId;
	/**
	 * A long, so an absent total reads as 0.
	 */
	private long totalTime;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}

}
