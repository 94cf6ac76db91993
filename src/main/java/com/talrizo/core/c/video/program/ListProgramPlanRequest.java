/*
 * Lists the user's program plans through the user endpoint "/listProgramPlan". It has no
 * parameters, so the path alone selects the call.
 */
package com.talrizo.core.c.video.program;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.net.user.UserBaseRequest;

import java.util.Set;

public class ListProgramPlanRequest extends UserBaseRequest {

    public ListProgramPlanRequest(Context context) {
        super(context);
    }

    @Override
    public String getPath() {
        return "/listProgramPlan";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> params) {
    }
}
