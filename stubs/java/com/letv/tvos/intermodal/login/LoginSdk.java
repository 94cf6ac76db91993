// Stand-in for LeTV's sign-in service (the LeTV account login of the TV), which is not on this
// machine: nobody is signed in, and every login is refused with 20109 ("未登录").
package com.letv.tvos.intermodal.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.letv.tvos.intermodal.login.listener.LeLoginCallback;

public class LoginSdk {

	private static final int ERROR_NOT_LOGGED_IN = 20109;

	private static LoginSdk instance;

	public static synchronized LoginSdk getInstance() {
		if (instance == null) {
			instance = new LoginSdk();
		}
		return instance;
	}

	public boolean isLogin() {
		return false;
	}

	public void login(Context context, final LeLoginCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onLeLoginFailure(ERROR_NOT_LOGGED_IN, "未登录");
			}
		});
	}
}
