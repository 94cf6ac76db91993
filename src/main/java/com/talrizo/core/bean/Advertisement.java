/*
 * Holds one advertisement: placement code, text, media and landing URLs, tracking URL lists for
 * each reporting stage, and timing limits. isAvailable combines an explicit flag, two expiry
 * windows measured from createTime, and local flags marking which tracking stages were already
 * reported. An ad stops being available once it is flagged false, either window has passed, or any
 * show, click, download or install report is flagged. The expiry checks and report flags carry
 * Jackson 1.x @JsonIgnore, so that library leaves them out of the JSON form. getDuration supplies
 * a default when none is set.
 */
package com.talrizo.core.bean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class Advertisement extends BaseBean {

	/**
	 * Placement code strings. Each constant is a plain literal and is not referenced elsewhere in
	 * this class.
	 */
	public final static String AdvPositionSplash = "BOOT_SCREEN";

	public final static String AdvPositionVideoPrefix = "PRE_VIDEO";
	public final static String AdvPositionVideoFinish = "SUF_VIDEO";
	public final static String AdvPositionVideoPaused = "PAUSE_VIDEO";

	public final static String AdvPositionFeedList = "FEED_NEARBY";
	public final static String AdvPositionFeedRecommend = "FEED_RECOMMEND";
	
	public final static String AdvPositionTopicList = "BBS_HOT";
	
	public final static String AdvPositionInfoList = "DISCOVER_RECOMMEND_COLLECT";
	public final static String AdvPositionInfoBanner = "DISCOVER_RECOMMEND_BANNER";
	public final static String AdvPositionInfoVideoBanner = "DISCOVER_VIDEO_BANNER";
	public final static String AdvPositionInfoTipsList = "DISCOVER_TIPS";
	public final static String AdvPositionInfoQAList = "DISCOVER_QA";
	public final static String AdvPositionInfoMotivateList = "DISCOVER_MOTIVATE";
	public final static String AdvPositionInfoDietList = "DISCOVER_DIET";

	public final static String AdvPositionHomeTrainBanner = "TRAINNING_BANNER";

	public final static String AdvPositionSplashTv = "TV_BOOT_SCREEN";

	public final static String AdvPositionDanceVideoPrefixTv = "TV_DANCE_VIDEO_PRE";
    public final static String AdvPositionDanceVideoSuffixTv = "TV_DANCE_VIDEO_SUF";

	public final static String AdvPositionVideoPrefixTv = "TV_VIDEO_PRE";
	public final static String AdvPositionVideoSuffixTv = "TV_VIDEO_SUF";

	public final static String AdvPositionYogaVideoPrefixTv = "TV_YOGA_VIDEO_PRE";
	public final static String AdvPositionYogaVideoSuffixTv = "TV_YOGA_VIDEO_SUF";

	public final static String AdvPositionSplashYogaTv = "TV_YOGA_BOOT_SCREEN";
	public final static String AdvPositionNewBilling = "NEW_BILLING";

	private String identifier;

	private String position;

	private String title;

	private String content;

	private String imageUrl;

	private String videoUrl;
	private String landingUrl;
	/**
	 * One URL list per tracking stage. The getters return the stored list itself, so a caller that
	 * edits the returned list changes this ad.
	 */
	private List<String> trackPrepare;
	private List<String> trackShow;
	private List<String> trackClick;
	private List<String> trackDownload;
	private List<String> trackInstall;
	
	/**
	 * isShowExpire and isClickExpire subtract createTime from System.currentTimeMillis(), so
	 * createTime must be epoch milliseconds and both intervals milliseconds. For example, created
	 * 5000 ms ago with a 3000 ms interval gives 5000 > 3000, so it is expired; exactly 3000 ms is
	 * not.
	 */
	private Long createTime;
	private Long showExpireInterval;
	private Long clickExpireInterval;
	private Long duration;
	private Long feedId;
	private Integer infoId;
	private Long topicId;
	
	private String packageName;
	/**
	 * Boxed so that null means no explicit verdict. Only an explicit false blocks availability.
	 */
	private Boolean available;
	

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<String> getTrackPrepare() {
		return trackPrepare;
	}

	public void setTrackPrepare(List<String> trackPrepare) {
		this.trackPrepare = trackPrepare;
	}

	public List<String> getTrackShow() {
		return trackShow;
	}

	public void setTrackShow(List<String> trackShow) {
		this.trackShow = trackShow;
	}


	public List<String> getTrackClick() {
		return trackClick;
	}

	public void setTrackClick(List<String> trackClick) {
		this.trackClick = trackClick;
	}


	public List<String> getTrackDownload() {
		return trackDownload;
	}

	public void setTrackDownload(List<String> trackDownload) {
		this.trackDownload = trackDownload;
	}

	public List<String> getTrackInstall() {
		return trackInstall;
	}

	public void setTrackInstall(List<String> trackInstall) {
		this.trackInstall = trackInstall;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getLandingUrl() {
		return landingUrl;
	}

	public void setLandingUrl(String landingUrl) {
		this.landingUrl = landingUrl;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public Long getShowExpireInterval() {
		return showExpireInterval;
	}

	public void setShowExpireInterval(Long showExpireInterval) {
		this.showExpireInterval = showExpireInterval;
	}

	public Long getClickExpireInterval() {
		return clickExpireInterval;
	}

	public void setClickExpireInterval(Long clickExpireInterval) {
		this.clickExpireInterval = clickExpireInterval;
	}
	
	public Long getDuration() {
		// Defaults to 10*1000 = 10000 ms and writes that value into the field, so later reads and
		// serialization see 10000. A later setDuration(null) brings the default back on the next
		// read.
		if(duration == null) {
			duration = 10*1000l;
		}
		return duration;
	}

	public void setDuration(Long duration) {
		this.duration = duration;
	}

	public Long getFeedId() {
		return feedId;
	}

	public void setFeedId(Long feedId) {
		this.feedId = feedId;
	}

	public Integer getInfoId() {
		return infoId;
	}

	public void setInfoId(Integer infoId) {
		this.infoId = infoId;
	}

	public Long getTopicId() {
		return topicId;
	}

	public void setTopicId(Long topicId) {
		this.topicId = topicId;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setAvailable(Boolean available) {
		this.available = available;
	}
	
	/**
	 * Checks run in order and the first hit returns false. hasUploadPrepare is not consulted, so a
	 * prepare report alone leaves the ad available. As a boolean is-getter paired with
	 * setAvailable, this is what Jackson writes as "available", so the serialized value is the
	 * computed result, not the raw field.
	 */
	public final boolean isAvailable() {
		if(available != null && available == false) return false;
		if(isShowExpire()) return false;
		if(isClickExpire()) return false;
		if(hasUploadShow) return false;
		if(hasUploadClick) return false;
		if(hasUploadDownload) return false;
		if(hasUploadInstall) return false;
		return true;
	}

	/**
	 * A null createTime or null interval means the ad never expires by this check.
	 */
	@JsonIgnore
	public final boolean isShowExpire() {
		if(createTime == null || showExpireInterval == null) return false;
		return System.currentTimeMillis() - createTime>showExpireInterval;
	}
	
	@JsonIgnore
	public final boolean isClickExpire() {
		if(createTime == null || clickExpireInterval == null) return false;
		return System.currentTimeMillis() - createTime>clickExpireInterval;
	}

	/**
	 * Local per-instance report state, set by callers through the setters below. It starts false
	 * and is kept out of JSON, so a freshly deserialized ad has reported nothing.
	 */
	@JsonIgnore
	private boolean hasUploadPrepare;
	@JsonIgnore
	private boolean hasUploadShow;
	@JsonIgnore
	private boolean hasUploadClick;
	@JsonIgnore
	private boolean hasUploadInstall;
	@JsonIgnore
	private boolean hasUploadDownload;
	
	/**
	 * Named hasUploadX rather than getX or isX, so bean tooling does not treat these as
	 * properties.
	 */
	@JsonIgnore
	public boolean hasUploadPrepare() {
		return hasUploadPrepare;
	}
	
	@JsonIgnore
	public void setHasUploadPrepare(boolean hasUploadPrepare) {
		this.hasUploadPrepare = hasUploadPrepare;
	}
	@JsonIgnore
	public boolean hasUploadShow() {
		return hasUploadShow;
	}
	@JsonIgnore
	public void setHasUploadShow(boolean hasUploadShow) {
		this.hasUploadShow = hasUploadShow;
	}
	@JsonIgnore
	public boolean hasUploadClick() {
		return hasUploadClick;
	}
	@JsonIgnore
	public void setHasUploadClick(boolean hasUploadClick) {
		this.hasUploadClick = hasUploadClick;
	}
	@JsonIgnore
	public boolean hasUploadInstall() {
		return hasUploadInstall;
	}
	@JsonIgnore
	public void setHasUploadInstall(boolean hasUploadInstall) {
		this.hasUploadInstall = hasUploadInstall;
	}
	@JsonIgnore
	public boolean hasUploadDownload() {
		return hasUploadDownload;
	}
	@JsonIgnore
	public void setHasUploadDownload(boolean hasUploadDownload) {
		this.hasUploadDownload = hasUploadDownload;
	}
	
	
}
