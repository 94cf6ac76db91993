/*
 * Response carrying a list of VideoPlayStat objects, stored and returned as given.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.VideoPlayStat;

import java.util.List;

public class StatsResponse extends BaseResponse {
    private List<VideoPlayStat> stats;

    public List<VideoPlayStat> getStats() {
        return this.stats;
    }

    public void setStats(List<VideoPlayStat> stats) {
        this.stats = stats;
    }
}
