package com.talrizo.core.bean.response;

import com.talrizo.core.bean.StatRecord;

import java.util.List;

public class StatsResponse extends BaseResponse {
    /**
     * May be null when no records were returned.
     */
    private List<StatRecord> stats;

    public List<StatRecord> getStats() {
        return this.stats;
    }

    public void setStats(List<StatRecord> stats) {
        this.stats = stats;
    }
}
