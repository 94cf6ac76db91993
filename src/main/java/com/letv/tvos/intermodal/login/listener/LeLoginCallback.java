package com.letv.tvos.intermodal.login.listener;

import com.letv.tvos.intermodal.login.model.UserInfo;

public interface LeLoginCallback {

	void onLeLoginSuccess(UserInfo userInfo);

	/**
	 * errorCode is ERROR_APP_KEY (20108) when init read no app key.
	 */
	void onLeLoginFailure(int errorCode, String message);
}
