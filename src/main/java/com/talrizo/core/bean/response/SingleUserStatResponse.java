/*
 * Response wrapping a single UserStat, null until set.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.UserStat;

public class SingleUserStatResponse extends BaseResponse {
    private UserStat userStat;

    public UserStat getUserStat() {
        return this.userStat;
    }

    public void setUserStat(UserStat userStat) {
        this.userStat = userStat;
    }
}
