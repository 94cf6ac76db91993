/*
 * Wraps a mobile number and password for a /mobileLogin request and adds both as parameters.
 */
package com.talrizo.core.net.user.account2;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.net.user.UserServiceBaseRequest;

import java.util.Set;

public class MobileLoginRequest extends UserServiceBaseRequest {
	private String mobile;
	private String password;
	
	public MobileLoginRequest(Context context, String mobile, String pwd) {
		super(context);
		this.mobile = mobile;
		this.password = pwd;
	}

	@Override
	public String getPath() {
		return "/mobileLogin";
	}

	@Override
	protected void fillParams(Set<KeyValue<String, String>> parames) {
		// Both pairs are added unconditionally, so null values reach the set as they are instead
		// of being filtered, unlike the optional fields of sibling requests.
		parames.add(new KeyValue<String, String>("mobile",mobile));
		parames.add(new KeyValue<String, String>("password",password));
	}

}
