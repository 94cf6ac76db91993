/*
 * Weekly counterpart of MonthlyRecord: setWeekKey parses the key with DateUtil.parseWeekKey into
 * fixedUpdateTime, and getUpdateTime prefers that date over the inherited update time whenever it
 * is non-null.
 */
package com.talrizo.core.bean;

import com.talrizo.core.util.DateUtil;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;

public class WeeklyRecord extends UserStats {
	private long id;
	private String weekKey;
	@JsonIgnore
	private Date fixedUpdateTime;
	
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getWeekKey() {
		return weekKey;
	}

	public void setWeekKey(String weekKey) {
		this.weekKey = weekKey;
		this.fixedUpdateTime = DateUtil.parseWeekKey(weekKey);
	}
	
	@Override
	public Date getUpdateTime() {
		return this.fixedUpdateTime != null ? this.fixedUpdateTime : super.getUpdateTime();
	}
}
