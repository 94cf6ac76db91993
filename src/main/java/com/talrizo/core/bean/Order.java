package com.talrizo.core.bean;

import java.util.Date;

/**
 * A device order: status 8 or 9 means paid; createTime in epoch ms; the member time it adds.
 */
public class Order extends BaseBean {

	private long id;
	/**
	 * Only 8 and 9 count as paid; every other value, including the default 0, does not.
	 */
	private int status;
	private Date createTime;
	/**
	 * Boxed, so a missing value stays null rather than 0; check before unboxing.
	 */
	private Integer addMemberTimeMonth;
	/**
	 * Boxed like the month count; null is possible.
	 */
	private Integer addMemberTimeDay;
	/**
	 * Opaque text kept as received.
	 */
	private String payWayExtra;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Integer getAddMemberTimeMonth() {
		return addMemberTimeMonth;
	}

	public void setAddMemberTimeMonth(Integer addMemberTimeMonth) {
		this.addMemberTimeMonth = addMemberTimeMonth;
	}

	public Integer getAddMemberTimeDay() {
		return addMemberTimeDay;
	}

	public void setAddMemberTimeDay(Integer addMemberTimeDay) {
		this.addMemberTimeDay = addMemberTimeDay;
	}

	public String getPayWayExtra() {
		return payWayExtra;
	}

	public void setPayWayExtra(String payWayExtra) {
		this.payWayExtra = payWayExtra;
	}

}
