package com.talrizo.core.net.user;

import android.content.Context;

import com.talrizo.core.cache.server.ServerConfigManager;
import com.talrizo.core.api.LoginExemptList;
import com.talrizo.core.net.BaseRequest;

/**
 * Counterpart of UserBaseRequest, with the same rule for choosing the auth or user
 * host.
 */
public abstract class UserServiceBaseRequest extends BaseRequest {
	public UserServiceBaseRequest(Context context) {
		super(context);
		// This is called during construction, so getPath() must not depend on subclass fields.
		if(LoginExemptList.isLoginExempt(getPath())){
        	setHost(ServerConfigManager.getInstance().getCurrentServer().getServiceAuth());
        }else{
        	setHost(ServerConfigManager.getInstance().getCurrentServer().getServiceUser());
        }
	}
}
