package com.talrizo.core.bean.plan;

import com.talrizo.core.bean.BaseBean;

/**
 * One item of a plan template, placed on a day of the plan.
 */
public class PlanItem extends BaseBean {

	private int id;
	/**
	 * The plan day the item is placed on.
	 */
	private int day;
	private int type;
	private String title;
	private String imageUrl;
	private String url;
	private long totalTime;
	private int position;
	/**
	 * canAdvance and posterId are plain ints; a 0 from a missing field cannot be told from a sent
	 * 0.
	 */
	private int canAdvance;
	private int posterId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getCanAdvance() {
		return canAdvance;
	}

	public void setCanAdvance(int canAdvance) {
		this.canAdvance = canAdvance;
	}

	public int getPosterId() {
		return posterId;
	}

	public void setPosterId(int posterId) {
		this.posterId = posterId;
	}

}
