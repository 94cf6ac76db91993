/*
 * Describes one training session of a user, with its type taken from TRAIN_TYPE, plus its
 * calories, time, distance and run details. setCreateTime also derives day, week and month keys
 * from the timestamp through DateUtil. Those keys are hidden from JSON and exposed only through
 * getters. getSpeed falls back to a pace computed from costTime and distance when no speed was
 * stored.
 */
package com.talrizo.core.bean;

import com.talrizo.core.util.DateUtil;

import org.codehaus.jackson.annotate.JsonIgnore;

public class TrainingRecord extends BaseBean {

	public static final int TRAIN_TYPE_PROGRAM = 1, TRAIN_TYPE_VIDEO = 2, TRAIN_TYPE_RUN = 3, TRAIN_TYPE_STRUCTURED = 4;

	public static final int RUN_MODE_FREE = 0, RUN_MODE_TIME = 1, RUN_MODE_DISTANCE = 2, RUN_MODE_KCAL = 3;

	public static final int STAGE_TYPE_START = 1, STAGE_TYPE_FINISH = 2;

	private long id;
	// 见TRAIN_TYPE_XXX
	private int trainType;
	// 见STAGE_TYPE_XXX
	private int stageType;
	// 用户ID
	private long userId;
	// 项目ID
	private int programId;
	// 训练项目每日ID
	private int programDailyId;
	// 课程视频ID
	private int videoId;
	// 自由跑步训练ID
	private long stId;
	// 卡路里
	private int kcal;
	// 用时（秒）
	private int costTime;
	// 距离（米）
	private int distance;
	// 配速
	private long speed;
	// 跑步模式，见RUN_MODE_XXX
	private int runMode;
	// 跑步数据
	private String runData;
	// 运动截图
	private String runImage;
	// 运动截图文本描述
	private String runImageDesc;

	/**
	 * planId and planItemId are Integer objects, so unlike the other ids they can be null when not
	 * set.
	 */
	private Integer planId;
	private Integer planItemId;

	// 是否隐藏轨迹
	private int mapPriv;
	
	private long createTime;

	/**
	 * The three period keys have no setters; they stay null until setCreateTime runs and are
	 * rewritten on every call.
	 */
	@JsonIgnore
	private String dayKey;
	@JsonIgnore
	private String weekKey;
	@JsonIgnore
	private String monthKey;

	private String localDataFile = null; // 本地数据文件名

	public long getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTrainType() {
		return trainType;
	}

	public void setTrainType(int trainType) {
		this.trainType = trainType;
	}

	public int getStageType() {
		return stageType;
	}

	public void setStageType(int stageType) {
		this.stageType = stageType;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public int getProgramId() {
		return programId;
	}

	public void setProgramId(int programId) {
		this.programId = programId;
	}

	public int getProgramDailyId() {
		return programDailyId;
	}

	public void setProgramDailyId(int programDailyId) {
		this.programDailyId = programDailyId;
	}

	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	public long getStId() {
		return stId;
	}

	public void setStId(long stId) {
		this.stId = stId;
	}

	public Integer getKcal() {
		return kcal;
	}

	/**
	 * kcal, costTime and distance are primitive ints behind Integer accessors. Passing null to
	 * these setters throws NullPointerException on unboxing, and an unset value reads back as 0,
	 * not null.
	 */
	public void setKcal(Integer kcal) {
		this.kcal = kcal;
	}

	public Integer getCostTime() {
		return costTime;
	}

	public void setCostTime(Integer costTime) {
		this.costTime = costTime;
	}

	public Integer getDistance() {
		return distance;
	}

	public void setDistance(Integer distance) {
		this.distance = distance;
	}

	public String getRunData() {
		return runData;
	}

	public void setRunData(String runData) {
		this.runData = runData;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
		// All three keys are recomputed from the same timestamp, so they always describe the
		// periods containing the current createTime.
		this.dayKey = DateUtil.toDayKey(createTime);
		this.weekKey = DateUtil.toWeekKey(createTime);
		this.monthKey = DateUtil.toMonthKey(createTime);
	}

	public String getRunImage() {
		return runImage;
	}

	public void setRunImage(String runImage) {
		this.runImage = runImage;
	}

	public String getRunImageDesc() {
		return runImageDesc;
	}

	public void setRunImageDesc(String runImageDesc) {
		this.runImageDesc = runImageDesc;
	}

	/*
	 * 当配速为0时，使用间接的方式，用时/距离
	 */
	public Long getSpeed() {
		// The fallback requires positive costTime and distance, so it never divides by zero;
		// otherwise the stored speed, possibly 0, is returned.
		if (speed == 0 && costTime > 0 && distance > 0) {
			// Gives seconds per 1000 metres using long arithmetic: costTime 1500 and distance 5000
			// give 1000 * 1500 / 5000 = 300, and any remainder is truncated.
			return Long.valueOf(1000L * costTime / distance);
		}
		return speed;
	}

	/**
	 * A null argument throws NullPointerException when unboxed into the primitive speed field; the
	 * same holds for setRunMode.
	 */
	public void setSpeed(Long speed) {
		this.speed = speed;
	}

	public Integer getRunMode() {
		return runMode;
	}

	public void setRunMode(Integer runMode) {
		this.runMode = runMode;
	}

	@JsonIgnore
	public String getDayKey() {
		return dayKey;
	}

	@JsonIgnore
	public String getWeekKey() {
		return weekKey;
	}

	@JsonIgnore
	public String getMonthKey() {
		return monthKey;
	}

	public int getMapPriv() {
		return mapPriv;
	}

	public void setMapPriv(int mapPriv) {
		this.mapPriv = mapPriv;
	}

	public String getLocalDataFile() {
		return localDataFile;
	}

	public void setLocalDataFile(String localDataFile) {
		this.localDataFile = localDataFile;
	}

	public Integer getPlanItemId() {
		return planItemId;
	}

	public void setPlanItemId(Integer planItemId) {
		this.planItemId = planItemId;
	}

	public Integer getPlanId() {
		return planId;
	}

	public void setPlanId(Integer planId) {
		this.planId = planId;
	}

}
