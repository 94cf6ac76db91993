/*
 * Request bean adding a feed id and an author id, both long and starting at 0, to
 * BaseFeedInteraction's fields.
 */
package com.talrizo.core.bean.feedinteraction;

public class FeedAuthorRequest extends BaseFeedInteraction {
    private long feedId = 0 ;
    private long authorId = 0 ;
    public long getFeedId() {
        return feedId;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public long getAuthorId() {
        return authorId;
    }

    public void setAuthorId(long authorId) {
        this.authorId = authorId;
    }
}
