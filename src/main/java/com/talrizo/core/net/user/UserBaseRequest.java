/*
 * Abstract base for user requests. The constructor asks LoginExemptList about the subclass's path
 * and picks the current server's auth host or its user host to match.
 */
package com.talrizo.core.net.user;

import android.content.Context;

import com.talrizo.core.cache.server.ServerConfigManager;
import com.talrizo.core.api.LoginExemptList;
import com.talrizo.core.net.BaseRequest;

public abstract class UserBaseRequest extends BaseRequest {

    public UserBaseRequest(Context context) {
        super(context);
        // getPath runs here, before the subclass constructor body, so a subclass's getPath must
        // not read its own fields; paths that return a literal are fine.
        if(LoginExemptList.isLoginExempt(getPath())){
        	setHost(ServerConfigManager.getInstance().getCurrentServer().getServiceAuth());
        }else{
        	setHost(ServerConfigManager.getInstance().getCurrentServer().getServiceUser());
        }
        
    }

}
