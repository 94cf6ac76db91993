/*
 * Marks the start of one program day through "/startProgramDaily". It sends the same fields as
 * FinishProgramDailyRequest: the program and day ids always, and plan and item ids only when they
 * are not null. It also adds a TV flag on TV builds, but it keeps the base retry setting instead
 * of raising it.
 */
package com.talrizo.core.c.g.progress;

import android.content.Context;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.net.user.UserServiceBaseRequest;

import java.util.Set;

public class StartProgramDailyRequest extends UserServiceBaseRequest {

    private int programDailyId;
    private Integer itemId;
    private int programId;
    private Integer planId;

    public StartProgramDailyRequest(Context context, int programId, int programDailyId, Integer planId, Integer itemId) {
        super(context);
        this.programId = programId;
        this.programDailyId = programDailyId;
        this.planId = planId;
        this.itemId = itemId;
    }

    @Override
    public String getPath() {
        return "/startProgramDaily";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> params) {
        params.add(new KeyValue<String, String>("program_id", "" + programId));
        params.add(new KeyValue<String, String>("program_daily_id", "" + programDailyId));
        // A null planId or itemId omits that key completely rather than sending an empty value.
        if (planId != null) {
            putParams(params, "plan_id", "" + planId);
        }
        if (itemId != null) {
            putParams(params, "item_id", "" + itemId);
        }
        // Errors from the app-type lookup are caught and ignored, so the start request is still
        // built.
        try{
            if(AppManager.getInstance().isTvApp()){
                params.add(KeyValue.newEntry("TV", "1"));
            }
        }catch(Exception ex){}
    }
}
