package com.talrizo.core.bean;

/**
 * How often a user played one daily (lesson) of a program; updateTime in epoch ms.
 */
public class DailyPlayStat extends BaseBean {

	private int programDailyId;
	private int videoId;
	private long userId;
	private int count;
	private long updateTime;

	public int getProgramDailyId() {
		return programDailyId;
	}

	public void setProgramDailyId(int programDailyId) {
		this.programDailyId = programDailyId;
	}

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
