package com.lenovo.stv.payment.datamanager;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.lenovo.stv.payment.models.LoginData;

/**
 * Logs a Lenovo ID in with account and password; the answer (LoginData) goes to the login
 * screen.
 */
public class LoginManager {
	private static final String TAG = LoginManager.class.getSimpleName();
	private static LoginManager instance;

	private DataResultInterface listener;

	public interface DataResultInterface {
		void showData(Object item);

		void noData();

		void failed(String msg, int requestAction, String totalCount);
	}

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void setDataResultListener(DataResultInterface listener) {
		this.listener = listener;
	}

	/**
	 * Form-POSTs account, password and versionCode. Any parsed reply goes to showData as it is,
	 * even a refused login or a null from an empty body; noData is never called, so the screen
	 * must check the data itself.
	 */
	public void executeLogin(final String url, final String account, final String password, final int versionCode,
			Context context) {
		HttpData.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String body = HttpData.form("account", account, "password", password,
							"versionCode", String.valueOf(versionCode));
					final LoginData data = new Gson().fromJson(HttpData.request(url, body), LoginData.class);
					HttpData.onMain(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.showData(data);
							}
						}
					});
				} catch (final Exception e) {
					Log.i(TAG, "login request failed: " + e);
					HttpData.onMain(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								// code is the HTTP status, or -1 when no status was read.
								listener.failed(HttpData.messageOf(e), HttpData.codeOf(e), null);
							}
						}
					});
				}
			}
		});
	}
}
