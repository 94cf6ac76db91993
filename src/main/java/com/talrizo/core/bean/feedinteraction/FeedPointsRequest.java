/*
 * Request bean adding a long feed id and an int points value, both starting at 0, to
 * BaseFeedInteraction's fields.
 */
package com.talrizo.core.bean.feedinteraction;

public class FeedPointsRequest extends BaseFeedInteraction {
    private long feedId = 0 ;
    private int points = 0 ;

    public long getFeedId() {
        return feedId;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }
}
