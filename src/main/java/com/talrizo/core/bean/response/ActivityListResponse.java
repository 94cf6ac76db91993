/*
 * Response that carries a list of Activity2 items and one separate Activity2 held in
 * activityForNew, on top of whatever BaseResponse holds.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.Activity2;

import java.util.List;

public class ActivityListResponse extends BaseResponse {

	private List<Activity2> activities;
	
	/**
	 * Kept apart from the activities list and set through its own setter, so it can be null while
	 * the list is filled.
	 */
	private Activity2 activityForNew;

	public List<Activity2> getActivities() {
		return activities;
	}

	public void setActivities(List<Activity2> activities) {
		this.activities = activities;
	}

	public Activity2 getActivityForNew() {
		return activityForNew;
	}

	public void setActivityForNew(Activity2 activityForNew) {
		this.activityForNew = activityForNew;
	}

}
