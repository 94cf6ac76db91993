/*
 * Abstract holder for one user's activity counters, personal bests, follow relation and follower
 * counts. It declares no abstract methods, so subclasses only add to it. Each accessor reads or
 * writes its field directly with no checks, so negative or inconsistent values are stored as
 * given.
 */
package com.talrizo.core.bean;

import java.util.Date;

/**
 * Totals and bests for one user's video and run activity. The counters are primitive longs, so
 * absent JSON values read as 0, not null.
 */
abstract public class UserStats extends BaseBean {

	private long userId;

	/**
	 * Overall, video and run totals are separate fields. Nothing here derives one from the others,
	 * so keeping totalDays consistent with videoTotalDays and runTotalDays is up to whoever fills
	 * them.
	 */
	private long totalDays;

	private long videoTotalDays;
	
	private long runTotalDays;

	private long totalCounts;

	private long totalCal;

	private long totalTime;

	private long videoTotalCounts;

	private long videoTotalCal;

	private long videoTotalTime;

	private long runTotalCounts;

	private long runTotalDistance;

	private long runTotalTime;

	private long runTotalKcal;

	/**
	 * Bests are stored as whole longs. This class fixes no unit for them and does not compare new
	 * values against old ones.
	 */
	private long runMaxCostTime;

	private long runMaxSpeed;

	private long runMaxDistance;

	/**
	 * Mutable Date returned by reference from getUpdateTime, so edits to the returned object
	 * change this record.
	 */
	private Date updateTime;

	/**
	 * Follow relation of the current user to this user: 0 none, 1 following, 2 followed by,
	 * 3 both (as UserManager.follow moves 0 to 1 and 2 to 3).
	 */
	private int relation;

	/**
	 * Not adjusted when relation changes through setRelation; any recount happens outside this
	 * class.
	 */
	private long fansCount;

	private long followCount;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getTotalDays() {
		return totalDays;
	}

	public void setTotalDays(long totalDays) {
		this.totalDays = totalDays;
	}

	public long getVideoTotalDays() {
		return videoTotalDays;
	}

	public void setVideoTotalDays(long videoTotalDays) {
		this.videoTotalDays = videoTotalDays;
	}

	public long getRunTotalDays() {
		return runTotalDays;
	}

	public void setRunTotalDays(long runTotalDays) {
		this.runTotalDays = runTotalDays;
	}

	public long getTotalCounts() {
		return totalCounts;
	}

	public void setTotalCounts(long totalCounts) {
		this.totalCounts = totalCounts;
	}

	public long getTotalCal() {
		return totalCal;
	}

	public void setTotalCal(long totalCal) {
		this.totalCal = totalCal;
	}

	public long getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}

	public long getVideoTotalCounts() {
		return videoTotalCounts;
	}

	public void setVideoTotalCounts(long videoTotalCounts) {
		this.videoTotalCounts = videoTotalCounts;
	}

	public long getVideoTotalCal() {
		return videoTotalCal;
	}

	public void setVideoTotalCal(long videoTotalCal) {
		this.videoTotalCal = videoTotalCal;
	}

	public long getVideoTotalTime() {
		return videoTotalTime;
	}

	public void setVideoTotalTime(long videoTotalTime) {
		this.videoTotalTime = videoTotalTime;
	}

	public long getRunTotalCounts() {
		return runTotalCounts;
	}

	public void setRunTotalCounts(long runTotalCounts) {
		this.runTotalCounts = runTotalCounts;
	}

	public long getRunTotalDistance() {
		return runTotalDistance;
	}

	public void setRunTotalDistance(long runTotalDistance) {
		this.runTotalDistance = runTotalDistance;
	}

	public long getRunTotalTime() {
		return runTotalTime;
	}

	public void setRunTotalTime(long runTotalTime) {
		this.runTotalTime = runTotalTime;
	}

	public long getRunTotalKcal() {
		return runTotalKcal;
	}

	public void setRunTotalKcal(long runTotalKcal) {
		this.runTotalKcal = runTotalKcal;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public long getRunMaxCostTime() {
		return runMaxCostTime;
	}

	public void setRunMaxCostTime(long runMaxCostTime) {
		this.runMaxCostTime = runMaxCostTime;
	}

	public long getRunMaxSpeed() {
		return runMaxSpeed;
	}

	public void setRunMaxSpeed(long runMaxSpeed) {
		this.runMaxSpeed = runMaxSpeed;
	}

	public long getRunMaxDistance() {
		return runMaxDistance;
	}

	public void setRunMaxDistance(long runMaxDistance) {
		this.runMaxDistance = runMaxDistance;
	}

	public int getRelation() {
		return relation;
	}

	/**
	 * Stores any int without checking it against the documented range.
	 */
	public void setRelation(int relation) {
		this.relation = relation;
	}

	public long getFansCount() {
		return fansCount;
	}

	public void setFansCount(long fansCount) {
		this.fansCount = fansCount;
	}

	public long getFollowCount() {
		return followCount;
	}

	public void setFollowCount(long followCount) {
		this.followCount = followCount;
	}

}
