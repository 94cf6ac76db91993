package com.lenovo.stv.payment.datamanager;

import android.util.Log;

import com.google.gson.Gson;
import com.lenovo.stv.payment.models.LoginData;

/**
 * Asks the Lenovo ID server whether the QR code has been scanned and confirmed; the answer
 * (LoginData) goes to the QR sign-in screen.
 */
public class QrcodeManager {
	private static final String TAG = QrcodeManager.class.getSimpleName();
	private static QrcodeManager instance;

	private DataResultInterface listener;

	public interface DataResultInterface {
		void showData(Object data);

		void noData();

		void failed(String message, int code, String status);
	}

	public static synchronized QrcodeManager getInstance() {
		if (instance == null) {
			instance = new QrcodeManager();
		}
		return instance;
	}

	public void setDataResultListener(DataResultInterface listener) {
		this.listener = listener;
	}

	/**
	 * One GET per call and nothing to cancel it: a poll still running when the screen leaves
	 * delivers to whatever listener is set by then.
	 */
	public void executeData(final String url) {
		HttpData.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final LoginData data = new Gson().fromJson(HttpData.request(url, null), LoginData.class);
					HttpData.onMain(new Runnable() {
						@Override
						public void run() {
							if (listener == null) {
								return;
							}
							// Gson returns null for an empty body, which is taken as no data.
							if (data == null) {
								listener.noData();
							} else {
								listener.showData(data);
							}
						}
					});
				} catch (final Exception e) {
					Log.i(TAG, "scan login status request failed: " + e);
					HttpData.onMain(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								// code is the HTTP status or -1; status is always null here.
								listener.failed(HttpData.messageOf(e), HttpData.codeOf(e), null);
							}
						}
					});
				}
			}
		});
	}
}
