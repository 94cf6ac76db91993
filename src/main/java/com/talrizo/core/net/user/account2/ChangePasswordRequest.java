/*
 * Holds the inputs for a /changePassword request and writes them as parameters. Either a mobile
 * number or an email identifies the account, and they are sent together with a password and a
 * code.
 */
package com.talrizo.core.net.user.account2;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.net.user.UserServiceBaseRequest;

import java.util.Set;

public class ChangePasswordRequest extends UserServiceBaseRequest {

	private String mobile;
	private String email;
	private String password;
	private String code;
	
	public ChangePasswordRequest(Context context,String mobile, String email, String password, String code) {
		super(context);
		this.mobile = mobile;
		this.email = email;
		this.password = password;
		this.code = code;
	}

	@Override
	public String getPath() {
		return "/changePassword";
	}

	@Override
	protected void fillParams(Set<KeyValue<String, String>> parames)
	{
		// Mobile and email are sent only when non-blank, so null or "  " is dropped. Password and
		// code are added as given, even when null, directly as KeyValue entries rather than
		// through putParams.
		if(mobile != null && mobile.trim().length() > 0)
			parames.add(new KeyValue<String, String>("mobile", mobile));
		if(email != null && email.trim().length() > 0)
			parames.add(new KeyValue<String, String>("email", email));
		parames.add(new KeyValue<String, String>("password", password));
		parames.add(new KeyValue<String, String>("code", code));
	}

	

}
