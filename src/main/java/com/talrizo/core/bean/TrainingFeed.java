/*
 * Models one training feed card: its user and poster, the program, plan or video it belongs to,
 * its location, its counters, and a block of st-prefixed fields. Most members are plain accessors,
 * but a few getters derive values. Blank type 7 content gets default text, and a missing
 * updateTime falls back to createTime. Extra items are kept both as a JSON string and as a parsed
 * list marked @JsonIgnore, and each setter rewrites the other side. Static helpers classify a feed
 * by type, privacy, deletion and official flag, and map a difficulty number to its label.
 */
package com.talrizo.core.bean;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import com.talrizo.core.util.JsonUtils;
import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * 围观/卡片对象
 */
public class TrainingFeed extends BaseBean {

	/**
	 * Values stored in trainChanel; the field's own comment ties 1 to a QR-code result and 2 to a
	 * phone result.
	 */
	public static final int TRAIN_CHANEL_QR = 1, TRAIN_CHANEL_PHONE = 2;

	/**
	 * Values for the status field, which this class stores without checking.
	 */
	public static final int STATUS_OFFLINE = 0, STATUS_ONLINE = 1;

	/**
	 * Feel codes are strings, so compare them with equals rather than ==.
	 */
	public static final String FEEL_1 = "1", FEEL_2 = "2", FEEL_3 = "3";

	/** 编号 **/
	private long id;
	/** 类型 **/
	private int type;

	/** 用户编号 **/
	private long userId;
	/** 课程编号 **/
	private int programId;
	/** 课程天编号 **/
	private int programDailyId;
	/** 小视频编号 **/
	private int videoId;
	/** 图片 **/
	private String image;
	/** 训练后记 **/
	private String content;
	/** 训练感受 **/
	private String feel;

	/**
	 * Nullable privacy flag. isPrivate treats only 1 as private, so null or any other value reads
	 * as not private.
	 */
	private Integer priv;

	private String extra;

	/**
	 * Parsed form of extra. It is excluded from JSON, so only the string form is serialized.
	 */
	@JsonIgnore
	private List<ExtraItem> extraObj;

	private String imageDesc;
	private int deleted;

	private int status;

	private long createTime;

	private String uuid;

	private long commentCount;
	private long praiseCount;
	private boolean praised;

	private String timerTitle;

	/**
	 * Wrapper types let these counts be absent (null) rather than defaulting to 0.
	 */
	private Integer programRound;
	private Integer programMode;
	private Integer programDailyPlayCount;
	private Integer videoPlayCount;

	/**
	 * Nullable coordinates, so a feed with no location can be told apart from one at 0,0.
	 */
	private Float lat;
	private Float lon;
	private String adcode;
	private String address;
	private Integer mapPriv;

	// 训练类型配置
	private String trainingType;
	// 训练量所用的度量工具
	private String trainingVolume;

	// 是否是精华贴
	private int elite;

	// 1为二维码成绩，2为电话成绩
	private int trainChanel;

	// 训练距离
	private long distance;

	// 分享次数
	private long shareCount;
	
	/**
	 * Public field with no getter or setter; it is read and written directly.
	 */
	public boolean isDailyTraining;

	private long uthid;
	
	private long structId;
	
	// feed髮佈者ID
	private Integer posterId;
	// feed髮佈者IMAGE
	private String posterImage;
	private int planId;
	private String planTitle;
	private int planTempId;
	/**
	 * Nullable like priv and mapPriv, so an unset value stays null.
	 */
	private Integer hide;

	private int org;

	/**
	 * stId and the st-prefixed fields after it are stored and returned as is; only stDifficulty
	 * has a helper, getDiffDesc.
	 */
	private long stId;
	private Long squareFeedId;
	private Integer stTime;
	private String stPart;
	private Long stWeight;
	private int stPlayCount;
	private BigDecimal stRating;
	private int stLabelCount;

	// 1 初级 2 中级 3 高级
	private int stDifficulty;
	private String stTitle;
	private String stDesc;
	private String stLabel;
	private String stSummary;
	private String stMatters;
	/**
	 * Boolean wrapper exposed through getOfficalStFeed; isOfficalSt treats null as false.
	 */
	private Boolean isOfficalStFeed;

	/**
	 * Nullable; the getter substitutes createTime when it is missing.
	 */
	private Date updateTime;
	
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getContent() {
		// Type 7 feeds with null or blank content get a fixed default sentence instead. Other
		// types return content as stored, even when it is empty.
		if ((this.content == null || this.content.trim().length() == 0) && this.type == 7)
			return "我刚刚在广场发布了一个训练，大家快来试试看。";
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFeel() {
		return this.feel;
	}

	public void setFeel(String feel) {
		this.feel = feel;
	}

	public int getDeleted() {
		return deleted;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getImageDesc() {
		return imageDesc;
	}

	public void setImageDesc(String imageDesc) {
		this.imageDesc = imageDesc;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public long getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(long commentCount) {
		this.commentCount = commentCount;
	}

	public long getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(long praiseCount) {
		this.praiseCount = praiseCount;
	}

	public boolean isPraised() {
		return praised;
	}

	public void setPraised(boolean praised) {
		this.praised = praised;
	}

	public String getTimerTitle() {
		return timerTitle;
	}

	public void setTimerTitle(String timerTitle) {
		this.timerTitle = timerTitle;
	}

	public Integer getProgramRound() {
		return programRound;
	}

	public void setProgramRound(Integer programRound) {
		this.programRound = programRound;
	}

	public Integer getProgramMode() {
		return programMode;
	}

	public void setProgramMode(Integer programMode) {
		this.programMode = programMode;
	}

	public Integer getProgramDailyPlayCount() {
		return programDailyPlayCount;
	}

	public void setProgramDailyPlayCount(Integer programDailyPlayCount) {
		this.programDailyPlayCount = programDailyPlayCount;
	}

	public Integer getVideoPlayCount() {
		return videoPlayCount;
	}

	public void setVideoPlayCount(Integer videoPlayCount) {
		this.videoPlayCount = videoPlayCount;
	}

	public Float getLat() {
		return lat;
	}

	public void setLat(Float lat) {
		this.lat = lat;
	}

	public Float getLon() {
		return lon;
	}

	public void setLon(Float lon) {
		this.lon = lon;
	}

	public String getAdcode() {
		return adcode;
	}

	public void setAdcode(String adcode) {
		this.adcode = adcode;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Integer getPriv() {
		return priv;
	}

	public void setPriv(Integer priv) {
		this.priv = priv;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
		// Reparses on each call, so extraObj matches the new string.
		this.extraObj = JsonUtils.listFromJson(this.extra, ExtraItem.class);
	}

	@JsonIgnore
	public List<ExtraItem> getExtraObj() {
		return extraObj;
	}

	@JsonIgnore
	public void setExtraObj(List<ExtraItem> extraObj) {
		this.extraObj = extraObj;
		// Serializes the list back into extra, the field that is written to JSON.
		this.extra = JsonUtils.toJson(this.extraObj);
	}

	public String getTrainingType() {
		return trainingType;
	}

	public void setTrainingType(String trainingType) {
		this.trainingType = trainingType;
	}

	public String getTrainingVolume() {
		return trainingVolume;
	}

	public void setTrainingVolume(String trainingVolume) {
		this.trainingVolume = trainingVolume;
	}

	public int getElite() {
		return elite;
	}

	public void setElite(int elite) {
		this.elite = elite;
	}

	public int getTrainChanel() {
		return trainChanel;
	}

	public void setTrainChanel(int trainChanel) {
		this.trainChanel = trainChanel;
	}

	public long getDistance() {
		return distance;
	}

	public void setDistance(long distance) {
		this.distance = distance;
	}

	public long getShareCount() {
		return shareCount;
	}

	public void setShareCount(long shareCount) {
		this.shareCount = shareCount;
	}

	public static final boolean isCustomOrShareLifeType(TrainingFeed feed) {
		// Types 3 and 4 both count. The feed must be non-null here, unlike isPrivate and
		// isDeleted, which accept null.
		return feed.getType() == 3 || feed.getType() == 4;
	}

	public static final boolean isRunDakaType(TrainingFeed feed) {
		return feed.getType() == 5;
	}

	public static final boolean isPrivate(TrainingFeed feed) {
		// Checks for null before unboxing priv, so a missing flag returns false instead of
		// throwing.
		return feed != null && feed.getPriv() != null && feed.getPriv() == 1;
	}

	public static final boolean isDeleted(TrainingFeed feed) {
		// A null feed reads as not deleted; only deleted == 1 counts.
		return feed != null && feed.getDeleted() == 1;
	}

	public Integer getMapPriv() {
		return mapPriv;
	}

	public void setMapPriv(Integer mapPriv) {
		this.mapPriv = mapPriv;
	}

	public long getUthid() {
		return uthid;
	}

	public void setUthid(long uthid) {
		this.uthid = uthid;
	}

	public long getStructId() {
		return structId;
	}

	public void setStructId(long structId) {
		this.structId = structId;
	}

	public Integer getPosterId() {
		return posterId;
	}

	public void setPosterId(Integer posterId) {
		this.posterId = posterId;
	}

	public String getPosterImage() {
		return posterImage;
	}

	public void setPosterImage(String posterImage) {
		this.posterImage = posterImage;
	}

	public int getPlanId() {
		return planId;
	}

	public void setPlanId(int planId) {
		this.planId = planId;
	}

	public String getPlanTitle() {
		return planTitle;
	}

	public void setPlanTitle(String planTitle) {
		this.planTitle = planTitle;
	}

	public int getPlanTempId() {
		return planTempId;
	}

	public void setPlanTempId(int planTempId) {
		this.planTempId = planTempId;
	}

	public Integer getHide() {
		return hide;
	}

	public void setHide(Integer hide) {
		this.hide = hide;
	}

	public int getOrg() {
		return org;
	}

	public void setOrg(int org) {
		this.org = org;
	}

	public long getStId() {
		return stId;
	}

	public void setStId(long stId) {
		this.stId = stId;
	}

	public Integer getStTime() {
		return stTime;
	}

	public void setStTime(Integer stTime) {
		this.stTime = stTime;
	}

	public String getStPart() {
		return stPart;
	}

	public void setStPart(String stPart) {
		this.stPart = stPart;
	}

	public Long getStWeight() {
		return stWeight;
	}

	public void setStWeight(Long stWeight) {
		this.stWeight = stWeight;
	}

	public int getStPlayCount() {
		return stPlayCount;
	}

	public void setStPlayCount(int stPlayCount) {
		this.stPlayCount = stPlayCount;
	}

	public BigDecimal getStRating() {
		return stRating;
	}

	public void setStRating(BigDecimal stRating) {
		this.stRating = stRating;
	}

	public int getStLabelCount() {
		return stLabelCount;
	}

	public void setStLabelCount(int stLabelCount) {
		this.stLabelCount = stLabelCount;
	}

	public String getStTitle() {
		return stTitle;
	}

	public void setStTitle(String stTitle) {
		this.stTitle = stTitle;
	}

	public int getStDifficulty() {
		return stDifficulty;
	}

	public void setStDifficulty(int stDifficulty) {
		this.stDifficulty = stDifficulty;
	}

	public String getStDesc() {
		return stDesc;
	}

	public void setStDesc(String stDesc) {
		this.stDesc = stDesc;
	}

	public String getStLabel() {
		return stLabel;
	}

	public void setStLabel(String stLabel) {
		this.stLabel = stLabel;
	}

	public String getStSummary() {
		return stSummary;
	}

	public void setStSummary(String stSummary) {
		this.stSummary = stSummary;
	}

	public String getStMatters() {
		return stMatters;
	}

	public void setStMatters(String stMatters) {
		this.stMatters = stMatters;
	}

	public Date getUpdateTime() {
		// createTime is passed to Date(long), which reads it as milliseconds since the epoch. A
		// feed with createTime 1000 and no updateTime returns a new Date one second after the
		// epoch on each call.
		if(updateTime==null) {
			return new Date(createTime);
		}
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public Long getSquareFeedId() {
		return squareFeedId;
	}

	public void setSquareFeedId(Long squareFeedId) {
		this.squareFeedId = squareFeedId;
	}

	/**
	 * The getter and setter drop the is prefix, so bean tools see the property as officalStFeed.
	 */
	public Boolean getOfficalStFeed() {
		return isOfficalStFeed;
	}

	public void setOfficalStFeed(Boolean isOfficalStFeed) {
		this.isOfficalStFeed = isOfficalStFeed;
	}
	
	
	/**
	 * Maps the difficulty codes 1, 2 and 3 to the labels for beginner, intermediate and advanced.
	 * Any other value, including 0, returns an empty string.
	 */
	public static final String getDiffDesc(int stDifficult) {
		String res = "";
		switch (stDifficult) {
		case 1:
			res = "初级";
			break;
		case 2:
			res = "中级";
			break;
		case 3:
			res = "高级";
			break;
		}
		return res;
	}
	
	public static final boolean isOfficalSt(TrainingFeed feed) {
		// A null feed or a null flag gives false; only an explicit TRUE gives true.
		return feed!=null&&feed.getOfficalStFeed()!=null&&feed.getOfficalStFeed();
	}

}
