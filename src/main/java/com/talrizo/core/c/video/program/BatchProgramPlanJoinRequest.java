/*
 * Joins several programs and program days in one user-service call to "/batchProgramPlanJoin".
 * Each program id becomes a "program_id" entry, and each daily id becomes a "daily_id" entry
 * tagged with its position. The constructor raises the retry limit to 5.
 */
package com.talrizo.core.c.video.program;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.net.user.UserServiceBaseRequest;

import java.util.Collection;
import java.util.Set;

public class BatchProgramPlanJoinRequest extends UserServiceBaseRequest {

    Collection<Integer> programIds;
    Collection<Integer> dailyIds;

    public BatchProgramPlanJoinRequest(Context context, Collection<Integer> programIds, Collection<Integer> dailyIds) {
        super(context);
        this.programIds = programIds;
        this.dailyIds = dailyIds;
        this.setMaxRetries(5);
    }

    @Override
    public String getPath() {
        return "/batchProgramPlanJoin";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> params) {
        // Either collection may be null; that group of entries is then skipped.
        if (programIds != null)
            for (Integer aid : programIds) {
                putParams(params, "program_id", "" + aid);
            }
        if (dailyIds != null) {
            int index = 0;
            for (Integer aid : dailyIds) {
                // The position tag counts from 0 in iteration order, so [7, 9] adds
                // ("daily_id","7","0") and ("daily_id","9","1").
                params.add(KeyValue.newEntry("daily_id", "" + aid, "" + index));
                index++;
            }
        }
    }
}
