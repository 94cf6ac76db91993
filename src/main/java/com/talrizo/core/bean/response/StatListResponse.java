/*
 * Response carrying a list of DailyPlayStat objects, stored and returned as given.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.DailyPlayStat;

import java.util.List;

public class StatListResponse extends BaseResponse {
    private List<DailyPlayStat> stats;

    public List<DailyPlayStat> getStats() {
        return this.stats;
    }

    public void setStats(List<DailyPlayStat> stats) {
        this.stats = stats;
    }
}
