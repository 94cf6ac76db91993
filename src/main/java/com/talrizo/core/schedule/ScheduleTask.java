/*
 * Carries one scheduled task's data; only a few fields have accessors here, and they feed the
 * counting and status helpers of ScheduleDay.
 */
package com.talrizo.core.schedule;

import com.talrizo.core.bean.plan2.Reminder;

import java.util.ArrayList;
import java.util.List;

public final class ScheduleTask {
	/**
	 * Null means the task is not finished; ScheduleDay checks it both through isFinishedTask and
	 * directly.
	 */
	Long finishedId;
	int type;
	int difficulty;
	String name;
	String url;
	String originUrl;
	long duration;
	int group;
	boolean advanced;
	int difficultyColor;
	Long reminderId;
	Integer reminderType;
	/**
	 * Starts empty, and the getter hands out this same list, so changes made through it change the
	 * task.
	 */
	List<Long> reminderTimes = new ArrayList<Long>();
	int timeLimit;
	List<Reminder> linkReminders;
	int step;
	int order;
	int subType;

	public Long getFinishedId() {
		return finishedId;
	}
	public void setFinishedId(Long finishedId) {
		this.finishedId = finishedId;
	}
	public int getType() {
		return type;
	}
	public String getUrl() {
		return url;
	}
	public long getDuration() {
		return this.duration;
	}
	public boolean isAdvanced() {
		return this.advanced;
	}
	public Integer getReminderType() {
		return this.reminderType;
	}
	public List<Long> getReminderTimes() {
		return this.reminderTimes;
	}

	// A task counts as finished once it carries a finished id.
	public static final boolean isFinishedTask(ScheduleTask task) {
		return task != null
				&& task.getFinishedId() != null;
	}
}
