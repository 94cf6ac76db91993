/*
 * Describes one step of a routine: which movement, its time, its count, the break after it and an
 * endless flag. The getters for time and count clamp small values, while the setters store
 * whatever they are given.
 */
package com.talrizo.core.bean.training;

import com.talrizo.core.bean.BaseBean;

public class RoutineStep extends BaseBean {
	
	/**
	 * Text label constant; nothing in this class reads it.
	 */
	public static final String ENDLESS = "力竭";

	public static final long DEFAULT_TIME = 30;

	public static final int DEFAULT_COUNT = 15;

	private long mId;
	private long time = DEFAULT_TIME;
	private int count = DEFAULT_COUNT;
	private int breakAfter = 15;
	/**
	 * An int flag, 0 by default; its meaning is left to the callers.
	 */
	private int endless = 0;

	public long getmId() {
		return mId;
	}

	public void setmId(long mId) {
		this.mId = mId;
	}

	public long getTime() {
		// Reads as at least 3: a stored 0 or -5 comes back as 3, and 30 comes back unchanged.
		return Math.max(3, time);
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getCount() {
		// Reads as at least 1, so a stored 0 gives a count of 1.
		return Math.max(1, count);
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getBreakAfter() {
		// Unlike time and count, this value is not clamped and can come back 0 or negative.
		return breakAfter;
	}

	public void setBreakAfter(int breakAfter) {
		this.breakAfter = breakAfter;
	}

	public int getEndless() {
		return endless;
	}

	public void setEndless(int endless) {
		this.endless = endless;
	}

}
