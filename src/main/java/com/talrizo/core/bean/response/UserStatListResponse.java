package com.talrizo.core.bean.response;

import com.talrizo.core.bean.UserStatBean;

import java.util.List;

public class UserStatListResponse extends BaseResponse {
    /**
     * May be null if no user stats were returned.
     */
    private List<UserStatBean> userStats;

    public List<UserStatBean> getUserStats() {
        return this.userStats;
    }

    public void setUserStats(List<UserStatBean> userStats) {
        this.userStats = userStats;
    }
}
