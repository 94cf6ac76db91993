/*
 * Reports a finished stand-alone video training to "/finishSingleVideoTraining". The video id is
 * always sent. Plan and item ids are boxed, so null means absent and fillParams leaves them out.
 * TV builds also get a "TV"="1" entry.
 */
package com.talrizo.core.c.g.progress;

import android.content.Context;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.net.user.UserServiceBaseRequest;

import java.util.Set;

public class FinishSingleVideoTrainingRequest extends UserServiceBaseRequest {

    private int videoId;
    Integer itemId;
    Integer planId;

    public FinishSingleVideoTrainingRequest(Context context, int videoId, Integer planId, Integer itemId) {
        super(context);
        this.videoId = videoId;
        this.planId = planId;
        this.itemId = itemId;
    }

    @Override
    public String getPath() {
        return "/finishSingleVideoTraining";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> params) {
        params.add(new KeyValue<String, String>("video_id", "" + videoId));
        // For example, planId 12 with a null itemId sends video_id and plan_id=12, and no item_id.
        if (planId != null) {
            putParams(params, "plan_id", "" + planId);
        }
        if (itemId != null) {
            putParams(params, "item_id", "" + itemId);
        }
        // A failure in the TV check is swallowed, so building the parameters never fails at this
        // step.
        try{
            if(AppManager.getInstance().isTvApp()){
                params.add(KeyValue.newEntry("TV", "1"));
            }
        }catch(Exception ex){}

    }

}
