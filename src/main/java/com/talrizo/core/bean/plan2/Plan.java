package com.talrizo.core.bean.plan2;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.bean.plan.OffDate;

import java.util.List;

/**
 * A user's training plan: the template it follows, its start date, finished items and days off.
 */
public class Plan extends BaseBean {

	private int id;
	private int templateId;
	/**
	 * A long here while OffDate.startDate is a Date; convert one before comparing them.
	 */
	private long startDate;
	private List<UserTrainingHistory> items;
	private int block;
	private String blockReason;
	/**
	 * Integer so a plan with no camp can stay null; unbox only after a null check.
	 */
	private Integer campId;
	/**
	 * Days off of the plan, each moving the later days by its interval.
	 */
	private List<OffDate> offDate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTemplateId() {
		return templateId;
	}

	public void setTemplateId(int templateId) {
		this.templateId = templateId;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public List<UserTrainingHistory> getItems() {
		return items;
	}

	public void setItems(List<UserTrainingHistory> items) {
		this.items = items;
	}

	public int getBlock() {
		return block;
	}

	public void setBlock(int block) {
		this.block = block;
	}

	public String getBlockReason() {
		return blockReason;
	}

	public void setBlockReason(String blockReason) {
		this.blockReason = blockReason;
	}

	public Integer getCampId() {
		return campId;
	}

	public void setCampId(Integer campId) {
		this.campId = campId;
	}

	public List<OffDate> getOffDate() {
		return offDate;
	}

	public void setOffDate(List<OffDate> offDate) {
		this.offDate = offDate;
	}

}
