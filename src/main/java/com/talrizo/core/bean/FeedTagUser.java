package com.talrizo.core.bean;

/**
 * A user's membership of a feed tag.
 */
public class FeedTagUser extends BaseBean {

	/**
	 * The record's own id, not the user's or the tag's.
	 */
	private long id;
	private long userId;
	private long tagId;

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

	public long getTagId() {
		return tagId;
	}

	public void setTagId(long tagId) {
		this.tagId = tagId;
	}

}
