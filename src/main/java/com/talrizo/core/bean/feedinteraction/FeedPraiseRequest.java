/*
 * Request bean adding a feed id and a praise id, both long and starting at 0, to
 * BaseFeedInteraction's fields.
 */
package com.talrizo.core.bean.feedinteraction;

/**
 * 点赞
 */
public class FeedPraiseRequest extends BaseFeedInteraction {
    private long feedId = 0 ;
    private long praiseId = 0 ;

    public long getFeedId() {
        return feedId;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public long getPraiseId() {
        return praiseId;
    }

    public void setPraiseId(long praiseId) {
        this.praiseId = praiseId;
    }
}
