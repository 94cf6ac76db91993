package com.talrizo.core.bean;

import java.util.Date;

/**
 * A program the user trains: the last daily played and when.
 */
public class ProgramRecord extends BaseBean {

	private int programId;
	/**
	 * The id of a ProgramDaily; 0 when unset, since it is a plain int.
	 */
	private int lastDailyId;
	/**
	 * When that daily was last played; null until set.
	 */
	private Date updateTime;

	public int getProgramId() {
		return programId;
	}

	public void setProgramId(int programId) {
		this.programId = programId;
	}

	public int getLastDailyId() {
		return lastDailyId;
	}

	public void setLastDailyId(int lastDailyId) {
		this.lastDailyId = lastDailyId;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

}
