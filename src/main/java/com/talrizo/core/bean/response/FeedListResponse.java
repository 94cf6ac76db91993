/*
 * Response that holds a page of TrainingFeed entries together with a loadMoreType value, both set
 * by the caller through setters.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.TrainingFeed;

import java.util.List;

public class FeedListResponse extends BaseResponse {

	private List<TrainingFeed> feeds;

	/**
	 * This is a boxed Integer, so it stays null when never set instead of defaulting to 0.
	 */
	private Integer loadMoreType;

	public List<TrainingFeed> getFeeds() {
		return feeds;
	}

	public void setFeeds(List<TrainingFeed> feeds) {
		this.feeds = feeds;
	}

	public Integer getLoadMoreType() {
		return loadMoreType;
	}

	public void setLoadMoreType(Integer loadMoreType) {
		this.loadMoreType = loadMoreType;
	}

}
