package com.talrizo.core.bean.feedinteraction;

import com.talrizo.core.bean.BaseBean;

/**
 * The parsed content of a message (Message2.content); userId is the user it comes from.
 */
public class MessageContent extends BaseBean {

	/**
	 * Every content subclass inherits this sender id rather than declaring its own.
	 */
	private long userId;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

}
