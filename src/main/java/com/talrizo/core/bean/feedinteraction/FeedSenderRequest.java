package com.talrizo.core.bean.feedinteraction;

/**
 * Unlike the other feed requests, feedId here is an int; senderId starts at 0 like the others.
 */
public class FeedSenderRequest extends BaseFeedInteraction {
    private int feedId = 0 ;
    /**
     * Stays 0 until setSenderId is called, so no other user's id is sent by default.
     */
    private long senderId = 0L;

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
