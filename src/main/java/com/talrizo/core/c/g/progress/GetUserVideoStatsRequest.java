/*
 * Requests one user's video stats from "/getUserVideoStats". It sends the user id as text and adds
 * "TV"="1" only when the app reports that it is a TV build.
 */
package com.talrizo.core.c.g.progress;

import android.content.Context;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.net.user.UserBaseRequest;

import java.util.Set;

public class GetUserVideoStatsRequest extends UserBaseRequest {
    private long userId;

    public GetUserVideoStatsRequest(Context context, long userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    public String getPath() {
        return "/getUserVideoStats";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> params) {
        // The id is added as a new KeyValue directly instead of through putParams, and
        // concatenation turns 7L into "7".
        params.add(new KeyValue<String, String>("user_id", "" + userId));
        // If the TV check throws, the exception is discarded and only user_id is sent.
        try{
            if(AppManager.getInstance().isTvApp()){
                params.add(KeyValue.newEntry("TV", "1"));
            }
        }catch(Exception ex){}
    }
}
