package com.letv.tvos.intermodal;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.letv.core.log.Logger;
import com.letv.tvos.intermodal.login.LoginSdk;
import com.letv.tvos.intermodal.login.listener.LeLoginCallback;
import com.letv.tvos.intermodal.pay.CreateOrderHelper;
import com.letv.tvos.intermodal.pay.http.parameter.CpCreateOrderParameter;
import com.letv.tvos.intermodal.pay.listener.OnLePayListener;
import com.letv.tvos.intermodal.pay.login.LoginDialog;

/**
 * Entry of LeTV's sign-in and pay for the app: login through LoginSdk; payCp signs in first
 * through the login gate (LoginDialog) when nobody is signed in, then creates the order.
 */
public class LeIntermodalSdk {

	/** "AppId&AppKey 传入错误" in the callers' code table */
	private static final int ERROR_APP_KEY = 20108;

	private static LeIntermodalSdk instance;

	private String appKey;

	/**
	 * Created on first use under the class lock. init must run first, or login and payCp fail with
	 * ERROR_APP_KEY.
	 */
	public static synchronized LeIntermodalSdk getInstance() {
		if (instance == null) {
			instance = new LeIntermodalSdk();
		}
		return instance;
	}

	public void setDebug(boolean debug) {
		Logger.setDebug(debug);
	}

	/** Reads the app's LeTV key, the meta-data Le_AppKey of its manifest. */
	public void init(Application application) {
		try {
			ApplicationInfo info = application.getPackageManager().getApplicationInfo(
					application.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			// appKey is null without meta-data or the key. Bundle.getString also gives null when
			// the manifest value was stored as a number, not a string.
			appKey = metaData == null ? null : metaData.getString("Le_AppKey");
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package leaves appKey null as well.
			appKey = null;
		}
	}

	public void login(Activity activity, LeLoginCallback callback) {
		if (appKey == null) {
			// Without a key no login is tried; the callback runs at once on the caller's thread.
			callback.onLeLoginFailure(ERROR_APP_KEY, "no Le_AppKey");
			return;
		}
		LoginSdk.getInstance().login(activity, callback);
	}

	public void payCp(Activity activity, CpCreateOrderParameter parameter, OnLePayListener listener) {
		if (appKey == null) {
			listener.onLePayFailure(ERROR_APP_KEY, "no Le_AppKey");
			return;
		}
		// When signed in, the order is created directly. Otherwise the login dialog takes the
		// order along.
		if (LoginSdk.getInstance().isLogin()) {
			CreateOrderHelper.getInstance().createOrder(activity, parameter, listener);
		} else {
			LoginDialog.showLoginDialog(activity, parameter, listener);
		}
	}
}
