/*
 * Requests "/followsWeekTrainingTotal" from the SNS service; fillParams is empty, so the class
 * sends no parameters of its own.
 */
package com.talrizo.core.net.sns.followstat;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.net.sns.SnsBaseRequest;

import java.util.Set;

public class GetFollowsWeekTrainingTotalRequest
        extends SnsBaseRequest {
    public GetFollowsWeekTrainingTotalRequest(Context context) {
        super(context);
    }

    @Override
    public String getPath() {
        return "/followsWeekTrainingTotal";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> params) {
    }
}
