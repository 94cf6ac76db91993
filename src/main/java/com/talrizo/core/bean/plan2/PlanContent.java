package com.talrizo.core.bean.plan2;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.bean.plan.PlanItem;

import java.util.List;

/**
 * A training plan template: its items by day and the extra items linked to them.
 */
public class PlanContent extends BaseBean {

	private int id;
	private int type;
	private String title;
	private long totalTime;
	/**
	 * free and needLock are int flags; a missing field reads as 0.
	 */
	private int free;
	private String frequency;
	private String subtitle;
	private int needLock;
	/**
	 * Integer and Long, unlike the other numbers, so they can be null; unbox only after a null
	 * check.
	 */
	private Integer avgWeightLoss;
	private Long feedTagId;
	private String imgUrl;
	/**
	 * Template items, each placed on a plan day by PlanItem.day.
	 */
	private List<PlanItem> items;
	/**
	 * Named subitems but holding Reminders, each linked to an item by Reminder.itemId.
	 */
	private List<Reminder> subitems;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public long getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}

	public int getFree() {
		return free;
	}

	public void setFree(int free) {
		this.free = free;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public int getNeedLock() {
		return needLock;
	}

	public void setNeedLock(int needLock) {
		this.needLock = needLock;
	}

	public Integer getAvgWeightLoss() {
		return avgWeightLoss;
	}

	public void setAvgWeightLoss(Integer avgWeightLoss) {
		this.avgWeightLoss = avgWeightLoss;
	}

	public Long getFeedTagId() {
		return feedTagId;
	}

	public void setFeedTagId(Long feedTagId) {
		this.feedTagId = feedTagId;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public List<PlanItem> getItems() {
		return items;
	}

	public void setItems(List<PlanItem> items) {
		this.items = items;
	}

	public List<Reminder> getSubitems() {
		return subitems;
	}

	public void setSubitems(List<Reminder> subitems) {
		this.subitems = subitems;
	}

}
