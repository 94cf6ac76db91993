/*
 * Response carrying a list of ProgramStats, stored and returned as given.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.ProgramStats;

import java.util.List;

public class ProgramStatListResponse extends BaseResponse {

    private List<ProgramStats> stats;

    public List<ProgramStats> getStats() {
        return stats;
    }

    public void setStats(List<ProgramStats> stats) {
        this.stats = stats;
    }
}
