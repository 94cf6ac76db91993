package com.talrizo.core.bean.feedinteraction;

/**
 * Unlike the other feed requests, feedId here is an int, and senderId starts at a fixed non-zero
 * default rather than 0.
 */
public class FeedSenderRequest extends BaseFeedInteraction {
    private int feedId = 0 ;
    /**
     * This default is sent whenever setSenderId is never called.
     */
    private long senderId = 246103L;

    public int getFeedId() {
        return feedId;
    }

    public void setFeedId(int feedId) {
        this.feedId = feedId;
    }

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }
}
