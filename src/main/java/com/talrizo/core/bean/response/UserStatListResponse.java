/*
 * Response carrying a list of UserStat objects, stored and returned as given.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.UserStat;

import java.util.List;

public class UserStatListResponse extends BaseResponse {
    private List<UserStat> userStats;

    public List<UserStat> getUserStats() {
        return this.userStats;
    }

    public void setUserStats(List<UserStat> userStats) {
        this.userStats = userStats;
    }
}
