/*
 * Holds the highest follow-feed id seen so far, because the setter never lets the stored id go
 * down.
 */
package com.talrizo.core.bean.plan;

import com.talrizo.core.bean.BaseBean;

public class FollowFeedState extends BaseBean {
    private long lastFollowFeedId;

    public long getLastFollowFeedId() {
        return lastFollowFeedId;
    }

    public void setLastFollowFeedId(long lastFollowFeedId) {
        // Smaller values are ignored: with 50 stored, setting 30 keeps 50, while setting 80 stores
        // 80.
        this.lastFollowFeedId = Math.max(lastFollowFeedId, this.lastFollowFeedId);
    }
}
