/*
 * Bean holding an item id, a uthid and a creation time, with plain getters and setters; itemId is
 * a primitive int that defaults to 0, while uthid and createTime start null.
 */
package com.talrizo.core.bean.plan2;

import com.talrizo.core.bean.BaseBean;

import java.util.Date;

public class UserTrainingHistory extends BaseBean {

	private int itemId;

	private Long uthid;

	private Date createTime;

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public Long getUthid() {
		return uthid;
	}

	public void setUthid(Long uthid) {
		this.uthid = uthid;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
