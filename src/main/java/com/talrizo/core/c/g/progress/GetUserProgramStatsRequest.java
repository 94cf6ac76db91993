/*
 * Asks the user endpoint "/getUserProgramStats" for one user's program stats. It sends the user id
 * and, when the app runs as a TV build, a "TV"="1" flag.
 */
package com.talrizo.core.c.g.progress;

import android.content.Context;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.net.user.UserBaseRequest;

import java.util.Set;

public class GetUserProgramStatsRequest extends UserBaseRequest {

    long userId;

    public GetUserProgramStatsRequest(Context context, long userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    public String getPath() {
        return "/getUserProgramStats";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> params) {
        // The long id becomes decimal text through string concatenation, so 42L is sent as "42".
        putParams(params, "user_id", "" + userId);
        // Any exception from the app-type check is ignored and the request goes out without the
        // flag.
        try{
            if(AppManager.getInstance().isTvApp()){
                params.add(KeyValue.newEntry("TV", "1"));
            }
        }catch(Exception ex){}
    }
}
