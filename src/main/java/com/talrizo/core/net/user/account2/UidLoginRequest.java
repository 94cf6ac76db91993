/*
 * Sends a single uid parameter to the /uidLogin path; the constructor stores the uid and
 * fillParams writes it.
 */
package com.talrizo.core.net.user.account2;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.net.user.UserServiceBaseRequest;

import java.util.Set;

public class UidLoginRequest extends UserServiceBaseRequest {

	String uid;

	public UidLoginRequest(Context context, String uid) {
		super(context);
		this.uid = uid;
	}

	@Override
	public String getPath() {
		return "/uidLogin";
	}

	@Override
	protected void fillParams(Set<KeyValue<String, String>> parames) {
		putParams(parames, "uid", uid);
	}

}
