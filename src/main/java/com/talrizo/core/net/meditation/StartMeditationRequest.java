/*
 * Sends "/startMeditation" to the user-service base, carrying a meditation id and the id of the
 * plan it belongs to.
 */
package com.talrizo.core.net.meditation;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.net.user.UserServiceBaseRequest;

import java.util.Set;

public class StartMeditationRequest extends UserServiceBaseRequest {

    private int meditationId, meditationPlanId;

    /**
     * The plan id comes before the meditation id here, the reverse of the field order, so callers
     * that swap the two arguments send each id under the other's key.
     */
    public StartMeditationRequest(Context context, int meditationPlanId, int meditationId) {
        super(context);
        this.meditationId = meditationId;
        this.meditationPlanId = meditationPlanId;
    }

    @Override
    public String getPath() {
        return "/startMeditation";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> params) {
        // Both ids are primitives, so both keys are always sent, as "0" when the caller passes 0.
        putParams(params, "meditation_id", "" + meditationId);
        putParams(params, "meditation_plan_id", "" + meditationPlanId);
    }
}
