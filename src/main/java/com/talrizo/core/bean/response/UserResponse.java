/*
 * Response wrapping a single UserRoles user, null until set.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.UserRoles;

public class UserResponse extends BaseResponse {
    private UserRoles user;

    public UserRoles getUser() {
        return this.user;
    }

    public void setUser(UserRoles user) {
        this.user = user;
    }
}
