/*
 * Reports that one program day is finished, through the user-service endpoint
 * "/finishProgramDaily". The constructor stores the program and day ids, the optional plan and
 * item ids, and the retry limit. fillParams always sends the two required ids, adds plan and item
 * only when they are set, and adds a TV flag on TV builds.
 */
package com.talrizo.core.c.g.progress;

import android.content.Context;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.net.user.UserServiceBaseRequest;

import java.util.Set;

public class FinishProgramDailyRequest extends UserServiceBaseRequest {

    private int programDailyId;
    private Integer itemId;
    private int programId;
    private Integer planId;

    public FinishProgramDailyRequest(Context context, int programId, int programDailyId, Integer planId, Integer itemId) {
        super(context);
        this.programId = programId;
        this.programDailyId = programDailyId;
        this.planId = planId;
        this.itemId = itemId;

        // Three retries are requested for this call, while StartProgramDailyRequest, which sends
        // the same fields, sets none.
        this.setMaxRetries(3);
    }

    @Override
    public String getPath() {
        return "/finishProgramDaily";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> params) {
        params.add(new KeyValue<String, String>("program_id", "" + programId));
        params.add(new KeyValue<String, String>("program_daily_id", "" + programDailyId));
        // Boxed ids use null for "not given", so a null plan or item leaves its key out of the
        // request.
        if (planId != null) {
            putParams(params, "plan_id", "" + planId);
        }
        if (itemId != null) {
            putParams(params, "item_id", "" + itemId);
        }
        // If the app-type check throws, the error is dropped and the request is still sent, only
        // without the TV entry.
        try{
            if(AppManager.getInstance().isTvApp()){
                params.add(KeyValue.newEntry("TV", "1"));
            }
        }catch(Exception ex){}

    }
}
