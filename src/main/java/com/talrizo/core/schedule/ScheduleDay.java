/*
 * Holds one schedule day: an index that marks rest or out-of-schedule days, a timestamp with three
 * period keys derived from it, five task lists and a set of download URLs. The static helpers
 * accept a possibly null day and mostly read the tasks list to answer status questions and to
 * compute counts, total duration and task URLs; only isEmpty looks at all five lists. The keys and
 * URLs are left out of JSON, and each key getter rebuilds a null key from time.
 */
package com.talrizo.core.schedule;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.util.DateUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonIgnore;

public final class ScheduleDay extends BaseBean {
	public static final int INDEX_OUT_OF_SCHEDULE = -2;
	public static final int INDEX_REST_DAY = -1;
	/**
	 * -2 (INDEX_OUT_OF_SCHEDULE) and -1 (INDEX_REST_DAY) are markers; for any value of 0 or more,
	 * isRestDay falls back to whether tasks is empty.
	 */
	int index;
	int day;
	long time;
	@JsonIgnore
	String dayKey;
	@JsonIgnore
	String weekKey;
	@JsonIgnore
	String monthKey;

	List<ScheduleTask> intros = new ArrayList<ScheduleTask>();

	@JsonIgnore
	Set<String> downloadUrls = new HashSet<String>();

	List<ScheduleTask> tasks = new ArrayList<ScheduleTask>();
	List<ScheduleTask> infos1 = new ArrayList<ScheduleTask>();
	List<ScheduleTask> infos2 = new ArrayList<ScheduleTask>();
	List<ScheduleTask> tips = new ArrayList<ScheduleTask>();

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public long getTime() {
		return this.time;
	}

	/**
	 * Refreshes all three keys together so they stay in step with time; a key set by hand through
	 * its setter is overwritten here.
	 */
	public void setTime(long time) {
		this.time = time;
		this.dayKey = DateUtil.toDayKey(time);
		this.weekKey = DateUtil.toWeekKey(time);
		this.monthKey = DateUtil.toMonthKey(time);
	}

	public List<ScheduleTask> getIntros() {
		return intros;
	}

	public void setIntros(List<ScheduleTask> intros) {
		this.intros = intros;
	}

	public List<ScheduleTask> getTasks() {
		return tasks;
	}

	public void setTasks(List<ScheduleTask> tasks) {
		this.tasks = tasks;
	}

	public List<ScheduleTask> getInfos1() {
		return infos1;
	}

	public void setInfos1(List<ScheduleTask> infos1) {
		this.infos1 = infos1;
	}

	public List<ScheduleTask> getInfos2() {
		return infos2;
	}

	public void setInfos2(List<ScheduleTask> infos2) {
		this.infos2 = infos2;
	}

	public List<ScheduleTask> getTips() {
		return tips;
	}

	public void setTips(List<ScheduleTask> tips) {
		this.tips = tips;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	/**
	 * Computes the key lazily from time when none is cached; a day whose time was never set
	 * derives it from 0.
	 */
	@JsonIgnore
	public String getDayKey() {
		if(dayKey == null){
			this.dayKey = DateUtil.toDayKey(time);
		}
		return dayKey;
	}

	public void setDayKey(String dayKey){
		this.dayKey = dayKey;
	}

	@JsonIgnore
	public String getWeekKey() {
		if(this.weekKey == null){
			this.weekKey = DateUtil.toWeekKey(time);
		}
		return this.weekKey;
	}

	@JsonIgnore
	public void setWeekKey(String weekKey){
		this.weekKey = weekKey;
	}

	@JsonIgnore
	public String getMonthKey() {
		if(this.monthKey == null){
			this.monthKey = DateUtil.toMonthKey(time);
		}
		return this.monthKey;
	}

	public void setMonthKey(String monthKey){
		this.monthKey = monthKey;
	}

	@JsonIgnore
	public Set<String> getDownloadUrls() {
		return downloadUrls;
	}

	/**
	 * Null is replaced by a new empty set, so the field stays non-null for callers of
	 * getDownloadUrls.
	 */
	public void setDownloadUrls(Set<String> downloadUrls) {
		if (downloadUrls == null) {
			downloadUrls = new HashSet<String>();
		}
		this.downloadUrls = downloadUrls;
	}

	public static final boolean isOutOfSchedule(ScheduleDay scheduleDay) {
		return scheduleDay.getIndex() == INDEX_OUT_OF_SCHEDULE;
	}

	/**
	 * Null gives false and index -1 gives true; an index of 0 or more is a rest day only with no
	 * tasks, e.g. index 3 with an empty list; -2 gives false.
	 */
	public static final boolean isRestDay(ScheduleDay scheduleDay) {
		boolean r = false;
		if (scheduleDay != null) {
			if (scheduleDay.getIndex() == INDEX_REST_DAY) {
				r = true;
			} else if (scheduleDay.getIndex() >= 0) {
				r = scheduleDay.tasks.size() == 0;
			}
		}

		return r;
	}

	public static final int getPlanCount(ScheduleDay scheduleDay) {
		return scheduleDay != null ? scheduleDay.tasks.size() : 0;
	}

	/**
	 * Counts through isFinishedTask, so a null entry in tasks counts as unfinished; three tasks
	 * with one finishedId set give 1.
	 */
	public static final int getFinishedCount(ScheduleDay scheduleDay) {
		int r = 0;
		if (scheduleDay == null || scheduleDay.tasks.size() <= 0) {
			r = 0;
		} else {
			r = 0;
			for (ScheduleTask task : scheduleDay.tasks) {
				if (ScheduleTask.isFinishedTask(task)) {
					r++;
				}
			}
		}

		return r;
	}

	/**
	 * Sums task durations, e.g. 300 and 600 give 900; null, rest and out-of-schedule days give 0
	 * without reading the list.
	 */
	public static final long getAllDuration(ScheduleDay scheduleDay) {
		long r = 0;
		if (scheduleDay == null || isRestDay(scheduleDay)
				|| isOutOfSchedule(scheduleDay)) {
			r = 0;
		} else {
			r = 0;
			for (ScheduleTask task : scheduleDay.getTasks()) {
				r += task.getDuration();
			}
		}

		return r;
	}

	public static final boolean isEmpty(ScheduleDay scheduleDay) {
		return scheduleDay == null ||
				(scheduleDay.getIntros().size() == 0 && scheduleDay.getTasks().size() == 0 && scheduleDay.getInfos1().size() == 0 && scheduleDay.getInfos2().size() == 0 && scheduleDay.getTips().size() == 0);

	}

	public static final boolean hasAdvanced(ScheduleDay scheduleDay) {
		if(scheduleDay!=null){
			for (ScheduleTask task : scheduleDay.getTasks()) {
				if (task.isAdvanced()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Equal URLs collapse into one entry, and a task with a null URL adds a null element.
	 */
	public static final Set<String> getAllLinks(ScheduleDay scheduleDay) {
		Set<String> set = new HashSet<String>();
		if (scheduleDay != null) {
			for (ScheduleTask task : scheduleDay.tasks) {
				set.add(task.getUrl());
			}
		}

		return set;
	}

	/**
	 * Task types listed in typeToExcepts are skipped; every other task needs a non-null
	 * finishedId. Types 1 (finished) and 2 (unfinished) with typeToExcepts {2} give true. No
	 * tasks, or only skipped ones, give true; a null day gives false.
	 */
	public static final boolean isAllTaskFinished(ScheduleDay scheduleDay,
			int... typeToExcepts) {
		if (scheduleDay != null) {

			Set<Integer> set = new HashSet<Integer>();

			if (typeToExcepts != null && typeToExcepts.length > 0) {
				for (int i : typeToExcepts) {
					set.add(i);
				}
			}

			for (ScheduleTask t : scheduleDay.getTasks()) {
				if (set.contains(t.getType())) {
					continue;
				}

				if (t.getFinishedId() == null) {
					return false;
				}
			}

			return true;
		}

		return false;
	}
}
