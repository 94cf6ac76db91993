/*
 * Loads the user's training plan from "/loadUserTrainingPlan". The only parameter is an optional
 * plan id, which is held in a package-private field and sent only when it is set.
 */
package com.talrizo.core.c.g.trainingplan;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.net.user.UserBaseRequest;

import java.util.Set;

public class LoadUserTrainingPlanRequest extends UserBaseRequest {

    Integer planId;

    public LoadUserTrainingPlanRequest(Context context) {
        super(context);
    }

    @Override
    public String getPath() {
        return "/loadUserTrainingPlan";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> params) {
        // When planId is null, no parameter is added; the key is spelled "planId", in camel case.
        if (planId != null) {
            putParams(params, "planId", "" + planId);
        }
    }
}
