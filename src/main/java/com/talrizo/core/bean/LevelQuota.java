/*
 * Extends UserStats with quota limits and maps the inherited total time onto a level number using
 * the static levels thresholds. getLevel and isMaxLevel both read getTotalTime(), divide it by 60
 * to get minutes and compare it with the same table, so changing levels moves both results.
 */
package com.talrizo.core.bean;

public class LevelQuota extends UserStats {

	/*
	 * levels记录的是每个level的分界线（分钟）
	 */
	public static final int levels[] = { 0, 30, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 30000 };

	private long id;

	/**
	 * exceed and the six max fields for daily, weekly and monthly video time and run distance are
	 * plain stored values; no method here compares them with the inherited stats.
	 */
	private long exceed;
	private long maxVideoTotalTimeDaily;
	private long maxVideoTotalTimeWeekly;
	private long maxVideoTotalTimeMonthly;
	private long maxRunTotalDistanceDaily;
	private long maxRunTotalDistanceWeekly;
	private long maxRunTotalDistanceMonthly;
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getExceed() {
		return exceed;
	}

	public void setExceed(long exceed) {
		this.exceed = exceed;
	}

	public long getMaxVideoTotalTimeDaily() {
		return maxVideoTotalTimeDaily;
	}

	public void setMaxVideoTotalTimeDaily(long maxVideoTotalTimeDaily) {
		this.maxVideoTotalTimeDaily = maxVideoTotalTimeDaily;
	}

	public long getMaxVideoTotalTimeWeekly() {
		return maxVideoTotalTimeWeekly;
	}

	public void setMaxVideoTotalTimeWeekly(long maxVideoTotalTimeWeekly) {
		this.maxVideoTotalTimeWeekly = maxVideoTotalTimeWeekly;
	}

	public long getMaxVideoTotalTimeMonthly() {
		return maxVideoTotalTimeMonthly;
	}

	public void setMaxVideoTotalTimeMonthly(long maxVideoTotalTimeMonthly) {
		this.maxVideoTotalTimeMonthly = maxVideoTotalTimeMonthly;
	}

	public long getMaxRunTotalDistanceDaily() {
		return maxRunTotalDistanceDaily;
	}

	public void setMaxRunTotalDistanceDaily(long maxRunTotalDistanceDaily) {
		this.maxRunTotalDistanceDaily = maxRunTotalDistanceDaily;
	}

	public long getMaxRunTotalDistanceWeekly() {
		return maxRunTotalDistanceWeekly;
	}

	public void setMaxRunTotalDistanceWeekly(long maxRunTotalDistanceWeekly) {
		this.maxRunTotalDistanceWeekly = maxRunTotalDistanceWeekly;
	}

	public long getMaxRunTotalDistanceMonthly() {
		return maxRunTotalDistanceMonthly;
	}

	public void setMaxRunTotalDistanceMonthly(long maxRunTotalDistanceMonthly) {
		this.maxRunTotalDistanceMonthly = maxRunTotalDistanceMonthly;
	}

	/**
	 * 用于获取目前用户等级，根据当前的totalTime获得level
	 */
	public static final int getLevel(LevelQuota levelQuota) {
		if (levelQuota != null) {
			// Integer division keeps whole minutes only, so a total of 89 gives 1.
			int totalTime = (int) (levelQuota.getTotalTime() / 60);
			if (totalTime < levels[levels.length - 1]) {
				// Finds the first threshold the minutes are below and returns the index before it:
				// 150 minutes first falls below 200 at index 3, giving level 2; negative minutes
				// stop at index 0 and are clamped to 0.
				for (int i = 0; i < levels.length; i++) {
					if (totalTime < levels[i]) {
						return Math.max(0, i - 1);
					}
				}
				return 0;
			} else {
				// 30000 minutes or more give the top level, 10 with eleven thresholds, the same
				// case isMaxLevel reports as true.
				return levels.length - 1;
			}
		}
		return 0;
	}

	public static final boolean isMaxLevel(LevelQuota levelQuota) {
		return levelQuota != null && levelQuota.getTotalTime() / 60 >= levels[levels.length - 1];
	}

}
