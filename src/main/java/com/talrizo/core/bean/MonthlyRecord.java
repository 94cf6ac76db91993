/*
 * A monthly stats record whose update time comes from its month key. setMonthKey parses the key
 * into fixedUpdateTime, and getUpdateTime returns that date, falling back to the inherited value
 * while it is null.
 */
package com.talrizo.core.bean;

import com.talrizo.core.util.DateUtil;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;

public class MonthlyRecord extends UserStats {
	private long id;
	private String monthKey;
	@JsonIgnore
	private Date fixedUpdateTime;
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getMonthKey() {
		return monthKey;
	}

	public void setMonthKey(String monthKey) {
		this.monthKey = monthKey;
		this.fixedUpdateTime = DateUtil.parseMonthKey(monthKey);
	}

	@Override
	public Date getUpdateTime() {
		return this.fixedUpdateTime != null ? this.fixedUpdateTime : super.getUpdateTime();
	}

}
