package com.talrizo.core.bean;

/**
 * How often a user played one video; updateTime in epoch ms.
 */
public class VideoPlayStat extends BaseBean {

	private int videoId;
	private long userId;
	/**
	 * Number of plays; starts at 0 until set.
	 */
	private int count;
	/**
	 * A plain long in epoch ms, not a Date; unset reads as 0.
	 */
	private long updateTime;

	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

}
