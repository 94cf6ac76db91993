/*
 * Holds a training routine whose steps come in as a JSON string and are parsed into RoutineStep
 * objects once setContent is called. The static helpers work on that parsed list. getDesc builds a
 * text summary of the steps, repeat count and optional total time, with the time taken from
 * TrainingManager through getTotalTime. filterMovs looks up each step's movement in
 * TrainingManager and groups the movements by body part. isSame compares two routines by their
 * JSON form.
 */
package com.talrizo.core.bean.training;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.bean.Workout;
import com.talrizo.core.movement.TrainingManager;
import com.talrizo.core.util.DateUtil;
import com.talrizo.core.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnore;

public class Routine extends BaseBean {
	
	public static final int STATUS_NOT_START = 0;
	public static final int STATUS_START = 1;

	private long id;
	private long userId;
	private String title = "";
	/**
	 * Default countdown of 60, used until a setter changes it.
	 */
	private int countDown = 60;
	private int repeat;
	private String content;
	private int status;
	/**
	 * Boxed Long, so a routine with no parent keeps null here instead of 0.
	 */
	private Long parentId;
	private long driverId;
	/**
	 * contentObj is filled only by setContent, and JSON ignores it, so a routine built any other
	 * way keeps it null.
	 */
	@JsonIgnore
	private List<RoutineStep> contentObj;
	private long updateTime;
	private int passengerCount;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCountDown() {
		return countDown;
	}

	public void setCountDown(int countDown) {
		this.countDown = countDown;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
		// Parsing runs on every set, so contentObj always follows the latest content string.
		contentObj = JsonUtils.listFromJson(content, RoutineStep.class);
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public int getRepeat() {
		// A stored repeat of 0 or less reads as 1, so callers always see at least one pass.
		return Math.max(repeat, 1);
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public long getDriverId() {
		return driverId;
	}

	public void setDriverId(long driverId) {
		this.driverId = driverId;
	}

	public int getPassengerCount() {
		return passengerCount;
	}

	public void setPassengerCount(int passengerCount) {
		this.passengerCount = passengerCount;
	}

	// 程序内部中用到,但与web端交换数据时是不用的
	@JsonIgnore
	public List<RoutineStep> getContentObj() {
		return contentObj;
	}

	/**
	 * A null routine counts as not started, so callers need no null check.
	 */
	public static final boolean isStart(Routine r) {
		return r != null && r.getStatus() == STATUS_START;
	}

	/**
	 * r must be non-null. For 3 steps, repeat 2, separator ", " and showTime false, the result is
	 * "3个动作, 循环2次".
	 */
	public static final String getDesc(Routine r, String separator, boolean showTime) {
		Integer count = null;
		if (r.getContentObj() != null) {
			count = r.getContentObj().size();
		}
		String text = "";
		// With no parsed steps, the count part and its separator are left out, so the text starts
		// with the repeat part.
		if (count != null && count > 0) {
			text = count + "个动作";
		}
		if (text.length() > 0) {
			text += separator;
		}
		// Since getRepeat is at least 1, a stored repeat of 0 or 1 both take the "不循环" branch.
		if (r.getRepeat() > 1) {
			text += "循环" + r.getRepeat() + "次";
		} else {
			text += "不循环";
		}
		if (showTime) {
			if (text.length() > 0) {
				text += separator;
			}
			long totalSeconds = getTotalTime(r, true, true);
			text += DateUtil.formatDuration(totalSeconds);
		}
		return text;
	}

	// The flags are not used; the duration is always calculated with both set.
	public static long getTotalTime(Routine r, boolean ignoreBreakAfter, boolean ignoreInterval) {
		return TrainingManager.getInstance().calculateDuration(r, true, true);
	}

	/**
	 * Matches only routines whose userId is exactly -1; null gives false.
	 */
	public static final boolean isOldDriver(Routine r) {
		return r != null && r.getUserId() == -1;
	}

	/**
	 * A movement is added to one group for each non-blank entry in getPartOrig, and a movement
	 * used by several steps is added once per step. Steps whose movement TrainingManager can't
	 * find are skipped. The map is a HashMap, so group order is not fixed.
	 */
	public static Map<String, PartGroup> filterMovs(Routine routine) {
		Map<String, PartGroup> groupMap = new HashMap<String, Routine.PartGroup>();
		if (routine != null && routine.getContentObj() != null) {
			for (RoutineStep rs : routine.getContentObj()) {
				Workout m = TrainingManager.getInstance().getMovement(rs.getmId());
				if (m != null && m.getParts().size() > 0) {
					for (String part : m.getPartOrig()) {
						if (part != null && part.trim().length() > 0) {
							PartGroup group = groupMap.get(part);
							if (group == null) {
								group = new PartGroup();
								group.setPart(part);
								groupMap.put(part, group);
							}
							group.getMovs().add(m);
						}
					}
				}
			}
		}
		return groupMap;
	}

	/**
	 * contentObj is ignored by JSON, so steps are compared through the content string. Any
	 * exception while serializing gives false rather than an error.
	 */
	public static final boolean isSame(Routine r1, Routine r2) {
		boolean same = false;
		
		try {
			String s1 = JsonUtils.toJson(r1);
			String s2 = JsonUtils.toJson(r2);
			same = s1.equals(s2);
		} catch (Exception e) {
		}
		return same;

	}

	/**
	 * Bucket of movements for one part; movs starts as an empty list so filterMovs can add to it
	 * at once.
	 */
	public static class PartGroup extends BaseBean {
		public String part;
		public List<Workout> movs = new ArrayList<Workout>();

		public String getPart() {
			return part;
		}

		public void setPart(String part) {
			this.part = part;
		}

		public List<Workout> getMovs() {
			return movs;
		}

		public void setMovs(List<Workout> movs) {
			this.movs = movs;
		}

	}
}
