/*
 * Carries the data for binding a mobile number to an account: the constructor stores the four
 * values, getPath names the /bindMobile endpoint, and fillParams writes them into the given
 * parameter set as key-value pairs.
 */
package com.talrizo.core.net.user.account2;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.net.user.UserServiceBaseRequest;

import java.util.Set;

public class BindMobileRequest extends UserServiceBaseRequest {

	private String mobile;
	private String code;
	private Long activityId;
	private String password;
	
	public BindMobileRequest(Context context, 	
			String mobile, String code, Long activityId, String password) {
		super(context);
		this.mobile = mobile;
		this.code = code;
		this.activityId = activityId;
		this.password = password;
	}

	@Override
	public String getPath() {
		return "/bindMobile";
	}

	@Override
	protected void fillParams(Set<KeyValue<String, String>> parames) {
		putParams(parames, "mobile", mobile);
		putParams(parames, "code", code);
		// activity_id and password are optional and are left out entirely when null, so a caller
		// passes null to omit them; the id is written as its decimal text, e.g. 42L becomes "42".
		if(this.activityId != null)
			putParams(parames, "activity_id", String.valueOf(this.activityId));
		if(this.password != null)
			putParams(parames, "password", this.password);
	}

	

}
