package com.talrizo.core.bean.response;

import com.talrizo.core.bean.StatBean;

import java.util.List;

public class StatListResponse extends BaseResponse {
    /**
     * May be null if no stats were returned.
     */
    private List<StatBean> stats;

    public List<StatBean> getStats() {
        return this.stats;
    }

    public void setStats(List<StatBean> stats) {
        this.stats = stats;
    }
}
