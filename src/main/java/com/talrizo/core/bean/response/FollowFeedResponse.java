/*
 * Response that carries one long id in lastFollowFeedId, which reads as 0 until it is set.
 */
package com.talrizo.core.bean.response;

public class FollowFeedResponse extends BaseResponse {

	private long lastFollowFeedId;

	public long getLastFollowFeedId() {
		return lastFollowFeedId;
	}

	public void setLastFollowFeedId(long lastFollowFeedId) {
		this.lastFollowFeedId = lastFollowFeedId;
	}

}
