package com.talrizo.core.bean;

/**
 * One user following another; createTime in epoch ms.
 */
public class Follow extends BaseBean {

	/**
	 * fromUserId is the follower and toUserId the user being followed.
	 */
	private long fromUserId;
	private long toUserId;
	/**
	 * A plain long in epoch ms, not a Date; unset reads as 0.
	 */
	private long createTime;

	public long getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(long fromUserId) {
		this.fromUserId = fromUserId;
	}

	public long getToUserId() {
		return toUserId;
	}

	public void setToUserId(long toUserId) {
		this.toUserId = toUserId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

}
