/*
 * Describes the user call to "/loadMyProfile". It has no parameters of its own, so fillParams
 * leaves the set untouched and the base request supplies everything else.
 */
package com.talrizo.core.c.g.profile;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.net.user.UserBaseRequest;

import java.util.Set;

public class LoadMyProfileRequest extends UserBaseRequest {

    public LoadMyProfileRequest(Context context) {
        super(context);
    }

    @Override
    public String getPath() {
        return "/loadMyProfile";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> params) {
    }

}
