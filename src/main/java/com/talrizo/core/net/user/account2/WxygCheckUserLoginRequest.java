/*
 * Sends one uuid parameter to the /wxyg/checkUserLogin path. It mirrors WxCheckUserLoginRequest
 * field for field and differs only in path.
 */
package com.talrizo.core.net.user.account2;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.net.user.UserServiceBaseRequest;

import java.util.Set;

public class WxygCheckUserLoginRequest extends UserServiceBaseRequest {
	/**
	 * Package-private, so classes in this package can read or replace it before fillParams runs.
	 */
	String uuid;
	
	
	public WxygCheckUserLoginRequest(Context context, String uuid) {
		super(context);
		this.uuid = uuid;
	}

	@Override
	public String getPath() {
		return "/wxyg/checkUserLogin";
	}

	@Override
	protected void fillParams(Set<KeyValue<String, String>> parames) {
		putParams(parames, "uuid", uuid);
	}

}
