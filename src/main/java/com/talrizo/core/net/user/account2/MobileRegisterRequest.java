/*
 * Collects a mobile number, password and code for a /mobileRegister request and writes them as
 * parameters in fillParams.
 */
package com.talrizo.core.net.user.account2;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.net.user.UserServiceBaseRequest;

import java.util.Set;

public class MobileRegisterRequest extends UserServiceBaseRequest {
	private String mobile;
	private String password;
	private String code;
	private Long activityId;
	
	public MobileRegisterRequest(Context context, String mobile, String password, String code) {
		super(context);
		this.mobile = mobile;
		this.password = password;
		this.code = code;
	}

	@Override
	public String getPath() {
		return "/mobileRegister";
	}

	@Override
	protected void fillParams(Set<KeyValue<String, String>> parames) {
		// Mobile, password and code are always added, null or not, as direct KeyValue entries.
		parames.add(new KeyValue<String, String>("mobile",mobile));
		parames.add(new KeyValue<String, String>("password",password));
		parames.add(new KeyValue<String, String>("code",code));
		// activity_id is added only for a non-null id, written as its decimal string.
		if(activityId != null)
			putParams(parames, "activity_id", String.valueOf(activityId));
	}

}
