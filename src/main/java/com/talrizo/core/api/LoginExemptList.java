/*
 * Decides whether a request path skips login authentication. A path is exempt only when the app
 * manager reports user-server auth and the path is one of a fixed set of login, registration,
 * binding, verify-code and user lookup paths.
 */
package com.talrizo.core.api;

import com.talrizo.core.app.AppManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 登录认证例外的路径
 */
@Deprecated
public class LoginExemptList {
	
	/**
	 * Matched by exact string equality, so a path with a trailing slash or a query string is not
	 * exempt.
	 */
	static Set<String> exemptPaths = new HashSet<String>(Arrays.asList(new String[] {
		"/bindEmail", "/bindMobile", "/qqBind", "/sinaBind", "/wxBindFix", "/wxBind",
		"/changePassword", "/checkVerifyCode", "/emailLogin", "/emailRegister", "/getVerifyCode", "/logout", "/mobileLogin", "/mobileRegister",
		"/qqLogin", "/qrCodeLogin", "/uidLogin", "/unbindEmail", "/unbindMobile","/qqUnbind","/sinaUnbind","/wxUnbind","/sinaLogin","/wxLogin","/getUserByIds","/getUserByMobile","/loadMyUser"
	}));
	public static boolean isLoginExempt(String path) {
		return AppManager.getInstance().isUserServerAuth() && exemptPaths.contains(path);
	}
}
