/*
 * Request bean adding a feed id and a praiseFeedId, both long and starting at 0, to
 * BaseFeedInteraction's fields, with plain accessors.
 */
package com.talrizo.core.bean.feedinteraction;

/**
 * 点赞
 */
public class FeedPraiseFeedRequest extends BaseFeedInteraction {
    private long feedId = 0 ;
    private long praiseFeedId = 0 ;

    public long getFeedId() {
        return feedId;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public long getPraiseFeedId() {
        return praiseFeedId;
    }

    public void setPraiseFeedId(long praiseFeedId) {
        this.praiseFeedId = praiseFeedId;
    }
}
