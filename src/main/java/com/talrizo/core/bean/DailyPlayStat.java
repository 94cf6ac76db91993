package com.talrizo.core.bean;

/**
 * How often a user played one daily (lesson) of a program: a video play stat with the daily's id.
 */
public class DailyPlayStat extends VideoPlayStat {

	/**
	 * An int, the same type as ProgramDaily.id.
	 */
	private int programDailyId;

	public int getProgramDailyId() {
		return programDailyId;
	}

	public void setProgramDailyId(int programDailyId) {
		this.programDailyId = programDailyId;
	}

}
