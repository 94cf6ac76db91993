/*
 * Plain record of one user action: the user, the event name, when it happened and how long it
 * took, with optional identifiers of what it concerns (product, mall item and SKU, payment way,
 * plan, category, program, video, meditation) and a referer. Every accessor reads or writes its
 * field directly, with no checks or defaults. Any field never set stays null, including the
 * numeric ones, which are boxed.
 */
package com.talrizo.core.bean;

import java.util.Date;

public class UserEvent extends BaseBean {

	private Long userId;

	private String event;

	/**
	 * java.util.Date is mutable and getTime returns the stored object, so changing the returned
	 * Date changes this event.
	 */
	private Date time;

	/**
	 * No unit is fixed here, and null means not set, not zero.
	 */
	private Long duration;

	private String productId;

	private String mallItemId;

	private String mallSkuId;

	/**
	 * Integer code; this class defines no allowed values and stores any number given.
	 */
	private Integer payWay;

	private String planId;
	
	private String referer;
	
	private String categoryId;

	private String programId;

	private String videoId;

	private String meditationId;

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public Long getDuration() {
		return duration;
	}

	public void setDuration(Long duration) {
		this.duration = duration;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getMallItemId() {
		return mallItemId;
	}

	public void setMallItemId(String mallItemId) {
		this.mallItemId = mallItemId;
	}

	public String getMallSkuId() {
		return mallSkuId;
	}

	public void setMallSkuId(String mallSkuId) {
		this.mallSkuId = mallSkuId;
	}

	public Integer getPayWay() {
		return payWay;
	}

	public void setPayWay(Integer payWay) {
		this.payWay = payWay;
	}

	public String getPlanId() {
		return planId;
	}

	public void setPlanId(String planId) {
		this.planId = planId;
	}

	public String getReferer() {
		return referer;
	}

	public void setReferer(String referer) {
		this.referer = referer;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getProgramId() {
		return programId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	public String getMeditationId() {
		return meditationId;
	}

	public void setMeditationId(String meditationId) {
		this.meditationId = meditationId;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}
}
