/*
 * Packs an email, password and code into the parameters of an /emailRegister request; the
 * constructor stores them and fillParams writes all three.
 */
package com.talrizo.core.net.user.account2;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.net.user.UserServiceBaseRequest;

import java.util.Set;

public class EmailRegisterRequest extends UserServiceBaseRequest {

	String email;
	String password;
	String code;
	
	public EmailRegisterRequest(Context context,String email, String password, String code) {
		super(context);
		this.email = email;
		this.password = password;
		this.code = code;
	}

	@Override
	public String getPath() {
		return "/emailRegister";
	}

	@Override
	protected void fillParams(Set<KeyValue<String, String>> parames) {
		// All three pairs go through a single putParams call that takes keys and values in
		// alternating order.
		putParams(parames, "email", email, "password", password, "code", code);
	}
}
