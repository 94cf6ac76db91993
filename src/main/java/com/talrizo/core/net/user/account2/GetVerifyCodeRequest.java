/*
 * Builds a /getVerifyCode request from a mobile number and/or an email, an optional validate
 * string and a check flag. fillParams sends only the fields that are set.
 */
package com.talrizo.core.net.user.account2;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.net.user.UserServiceBaseRequest;

import java.util.Set;

public class GetVerifyCodeRequest extends UserServiceBaseRequest {

	private String mobile;
	private String email;
	private boolean checkExist;
	private String validate;
	
	/**
	 * Argument order matters: validate comes before checkExist here, although the fields are
	 * stored in a different order.
	 */
	public GetVerifyCodeRequest(Context context, 	
			String mobile, String email, String validate, boolean checkExist) {
		super(context);
		this.mobile = mobile;
		this.email = email;
		this.checkExist = checkExist;
		this.validate = validate;
	}

	@Override
	public String getPath() {
		return "/getVerifyCode";
	}

	@Override
	protected void fillParams(Set<KeyValue<String, String>> parames) {
		// Each text field is skipped when null or blank after trimming, so a caller may pass only
		// a mobile or only an email.
		if(mobile != null && mobile.trim().length() > 0)
			putParams(parames, "mobile", mobile);
		if(email != null && email.trim().length() > 0)
			putParams(parames, "email", email);
		if(validate != null && validate.trim().length() > 0)
			putParams(parames, "validate", validate);
		// check_exist is sent as "1" when true; when false the key is omitted rather than sent as
		// "0".
		if(checkExist)
			putParams(parames, "check_exist", "1");
	}

}
