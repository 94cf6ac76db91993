package com.talrizo.core.bean.plan;

import com.talrizo.core.bean.BaseBean;

import java.util.List;

/**
 * A program plan as the server keeps it (/recoverProgram): mode 1 plan, 2 free; state 1 or 2
 * joined; times in epoch ms; the finished dailies of the plan and the last free daily.
 */
public class PlanRecord extends BaseBean {

	private int programId;
	/**
	 * 1 is plan mode, 2 free mode; history holds the dailies of the plan, freeHistory the last
	 * free one.
	 */
	private int mode;
	private int round;
	/**
	 * Both 1 and 2 count as joined, so a test must accept either value.
	 */
	private int state;
	/**
	 * time, updateTime and remindTime are all epoch ms.
	 */
	private long time;
	private long updateTime;
	private long remindTime;
	private boolean remindDisabled;
	private boolean unlock;
	/**
	 * Null unless set, so check it before walking it.
	 */
	private List<HistoryItem> history;
	private HistoryItem freeHistory;

	public int getProgramId() {
		return programId;
	}

	public void setProgramId(int programId) {
		this.programId = programId;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getRound() {
		return round;
	}

	public void setRound(int round) {
		this.round = round;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public long getRemindTime() {
		return remindTime;
	}

	public void setRemindTime(long remindTime) {
		this.remindTime = remindTime;
	}

	public boolean isRemindDisabled() {
		return remindDisabled;
	}

	public void setRemindDisabled(boolean remindDisabled) {
		this.remindDisabled = remindDisabled;
	}

	public boolean isUnlock() {
		return unlock;
	}

	public void setUnlock(boolean unlock) {
		this.unlock = unlock;
	}

	public List<HistoryItem> getHistory() {
		return history;
	}

	public void setHistory(List<HistoryItem> history) {
		this.history = history;
	}

	public HistoryItem getFreeHistory() {
		return freeHistory;
	}

	public void setFreeHistory(HistoryItem freeHistory) {
		this.freeHistory = freeHistory;
	}

	/**
	 * A daily finished at a time (epoch ms).
	 */
	public static class HistoryItem extends BaseBean {

		private int dailyId;
		private long time;

		public int getDailyId() {
			return dailyId;
		}

		public void setDailyId(int dailyId) {
			this.dailyId = dailyId;
		}

		public long getTime() {
			return time;
		}

		public void setTime(long time) {
			this.time = time;
		}
	}

}
