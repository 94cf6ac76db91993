/*
 * Response pairing a LevelQuota stat with a UserRoles user; both are plain fields, null until set,
 * with no logic in their accessors.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.LevelQuota;
import com.talrizo.core.bean.UserRoles;

public class UserStatResponse extends BaseResponse {
    private LevelQuota stat;
    private UserRoles user;

    public UserRoles getUser() {
        return this.user;
    }

    public void setUser(UserRoles user) {
        this.user = user;
    }

    public LevelQuota getStat() {
        return this.stat;
    }

    public void setStat(LevelQuota stat) {
        this.stat = stat;
    }
}
