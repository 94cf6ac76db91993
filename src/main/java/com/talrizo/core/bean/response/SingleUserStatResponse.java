package com.talrizo.core.bean.response;

import com.talrizo.core.bean.UserStatBean;

public class SingleUserStatResponse extends BaseResponse {
    /**
     * May be null when absent.
     */
    private UserStatBean userStat;

    public UserStatBean getUserStat() {
        return this.userStat;
    }

    public void setUserStat(UserStatBean userStat) {
        this.userStat = userStat;
    }
}
