/*
 * Holds one user's notification switches for praise, at, comment, follow and system events, each
 * an int meant to be FLAG_OFF or FLAG_ON.
 */
package com.talrizo.core.bean;

public class NotificationSettings extends BaseBean {
	
	public static final int FLAG_OFF = 0;
	public static final int FLAG_ON = 1;
	
	private long id;
	
	private long userId;
	
	/**
	 * Every flag starts as FLAG_ON, so a new object has all notifications enabled until a setter
	 * turns one off.
	 */
	private int flagPraise = FLAG_ON;
	
	private int flagAt = FLAG_ON;
	
	private int flagComment = FLAG_ON;
	
	private int flagFollow = FLAG_ON;
	
	private int flagSystem = FLAG_ON;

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

	public int getFlagPraise() {
		return flagPraise;
	}

	/**
	 * The flag setters accept any int; nothing limits the values to FLAG_OFF and FLAG_ON.
	 */
	public void setFlagPraise(int flagPraise) {
		this.flagPraise = flagPraise;
	}

	public int getFlagAt() {
		return flagAt;
	}

	public void setFlagAt(int flagAt) {
		this.flagAt = flagAt;
	}

	public int getFlagComment() {
		return flagComment;
	}

	public void setFlagComment(int flagComment) {
		this.flagComment = flagComment;
	}

	public int getFlagFollow() {
		return flagFollow;
	}

	public void setFlagFollow(int flagFollow) {
		this.flagFollow = flagFollow;
	}

	public int getFlagSystem() {
		return flagSystem;
	}

	public void setFlagSystem(int flagSystem) {
		this.flagSystem = flagSystem;
	}
}
