/*
 * Requests the current activities with no parameters. Its host comes from request2.BaseRequest, so
 * the call goes to whichever server is current when the request is built.
 */
package com.talrizo.core.request.activity;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.request2.BaseRequest;

import java.util.Set;

public class CurrentActivitiesRequest extends BaseRequest {

    public CurrentActivitiesRequest(Context context) {
        super(context);
    }

    @Override
    public String getPath() {
        return "/getCurrentActivities";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> set) {
    }



}
