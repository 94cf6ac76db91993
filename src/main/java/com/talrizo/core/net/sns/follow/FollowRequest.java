/*
 * Follows one or more users on the SNS service through "/follow", with one "user_id" pair per id.
 */
package com.talrizo.core.net.sns.follow;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.net.sns.SnsServiceBaseRequest;

import java.util.Set;

public class FollowRequest extends SnsServiceBaseRequest {

    private Long[] userIds;

    /**
     * With varargs, a call with no ids yields an empty array, so no "user_id" is sent; only an
     * explicit null array reaches the null check.
     */
    public FollowRequest(Context context, Long... userIds) {
        super(context);
        this.userIds = userIds;
    }

    @Override
    public String getPath() {
        return "/follow";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> params) {
        if (userIds != null) {
            // Each Long is unboxed to long here, so a null element throws NullPointerException.
            for (long uid : userIds) {
                KeyValue kv = new KeyValue("user_id", "" + uid);
                params.add(kv);
            }
        }
    }
}
