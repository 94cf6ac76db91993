package com.lenovo.stv.payment.datamanager;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.lenovo.stv.payment.models.CheckCode;
import com.lenovo.stv.payment.models.LoginData;

/**
 * Asks the Lenovo ID server for an SMS check code (answer type 0, CheckCode) and registers and
 * logs in a mobile account with it (answer type 1, LoginData); answers go to the register screen.
 */
public class RegisterManager {
	private static final String TAG = RegisterManager.class.getSimpleName();
	private static RegisterManager instance;

	private DataResultInterface listener;

	public interface DataResultInterface {
		void showData(int dataType, Object data);

		void noData();

		void failed(String message, int code, String status);
	}

	public static synchronized RegisterManager getInstance() {
		if (instance == null) {
			instance = new RegisterManager();
		}
		return instance;
	}

	public void setDataResultListener(DataResultInterface listener) {
		this.listener = listener;
	}

	/**
	 * dataType 0: the form holds only the account.
	 */
	public void executeCheckCode(String url, String account, Context context) {
		execute(0, url, CheckCode.class, "account", account);
	}

	public void executeRegisterAndLogin(String url, String account, String password, String checkCode, int versionCode,
			Context context) {
		execute(1, url, LoginData.class, "account", account, "password", password, "checkCode", checkCode,
				"versionCode", String.valueOf(versionCode));
	}

	/**
	 * dataType tells the listener which class data is: 0 CheckCode, 1 LoginData. data may be null
	 * for an empty body, and noData is never called.
	 */
	private void execute(final int dataType, final String url, final Class<?> type, final String... form) {
		HttpData.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The form is built on the worker, so an encoding failure also ends in failed.
					final Object data = new Gson().fromJson(HttpData.request(url, HttpData.form(form)), type);
					HttpData.onMain(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.showData(dataType, data);
							}
						}
					});
				} catch (final Exception e) {
					// dataType in the log tells which of the two requests failed.
					Log.i(TAG, "request " + dataType + " failed: " + e);
					HttpData.onMain(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.failed(HttpData.messageOf(e), HttpData.codeOf(e), null);
							}
						}
					});
				}
			}
		});
	}
}
