package com.talrizo.core.bean;

import com.talrizo.core.util.DateUtil;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Uses a time derived from the day key in place of the stored update time.
 */
public class DailyStat extends UserStats {
	private long id;
	private String dayKey;
	/**
	 * Kept out of JSON because it is derived; only setDayKey fills it.
	 */
	@JsonIgnore
	private Date fixedUpdateTime;
	
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Returns the key as set; the derived time is never written back into it.
	 */
	public String getDayKey() {
		return dayKey;
	}

	public void setDayKey(String dayKey) {
		this.dayKey = dayKey;
		// Recomputed on every set; if the key cannot be parsed the result is null and
		// getUpdateTime falls back.
		this.fixedUpdateTime = DateUtil.parseDayKey(dayKey);
	}
	
	@Override
	public Date getUpdateTime() {
		// The derived day time wins, and the time inherited from UserStats is used only when none
		// was derived.
		return this.fixedUpdateTime != null ? this.fixedUpdateTime : super.getUpdateTime();
	}
}
