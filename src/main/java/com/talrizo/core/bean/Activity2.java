package com.talrizo.core.bean;

/**
 * A member activity (promotion): its page, a JSON extra with its member config, and its time window in epoch ms.
 */
public class Activity2 extends BaseBean {

	private String url;
	/**
	 * Raw JSON text; nothing in this class parses it.
	 */
	private String extra;
	/**
	 * Plain longs, so an unset start or end reads as 0, the epoch.
	 */
	private long startTime;
	private long endTime;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

}
