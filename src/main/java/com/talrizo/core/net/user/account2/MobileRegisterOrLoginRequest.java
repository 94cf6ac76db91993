/*
 * Builds a /mobileRegisterOrLogin request from mobile, password and code, plus an optional
 * activity id. The four-argument constructor leaves the id null, and the five-argument one chains
 * to it and then sets the id.
 */
package com.talrizo.core.net.user.account2;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.net.user.UserServiceBaseRequest;

import java.util.Set;

public class MobileRegisterOrLoginRequest extends UserServiceBaseRequest {
	private String mobile;
	private String password;
	private String code;
	private Long activityId;
	
	public MobileRegisterOrLoginRequest(Context context, String mobile, String password, String code) {
		super(context);
		this.mobile = mobile;
		this.password = password;
		this.code = code;
	}

	public MobileRegisterOrLoginRequest(Context context, String mobile, String password, String code, Long activityId) {
		// Reuses the shorter constructor so the shared fields are assigned in one place.
		this(context, mobile, password, code);
		this.activityId = activityId;
	}

	@Override
	public String getPath() {
		return "/mobileRegisterOrLogin";
	}

	@Override
	protected void fillParams(Set<KeyValue<String, String>> parames) {
		// Mobile, password and code are always added, whether null or not.
		parames.add(new KeyValue<String, String>("mobile",mobile));
		parames.add(new KeyValue<String, String>("password",password));
		parames.add(new KeyValue<String, String>("code",code));
		// The id is formatted with String.valueOf, e.g. 42L becomes "42", and is skipped when
		// null.
		if(activityId != null)
			putParams(parames, "activity_id", String.valueOf(activityId));
	}

}
