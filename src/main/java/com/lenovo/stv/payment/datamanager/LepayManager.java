package com.lenovo.stv.payment.datamanager;

import android.util.Log;

import com.google.gson.Gson;
import com.lenovo.stv.payment.models.LepayData;

import java.util.concurrent.Future;

/**
 * Sends a QR pay request to the LePay gateway and hands the QR pay page's address (LepayData) to
 * the pay screen.
 */
public class LepayManager {
	private static final String TAG = LepayManager.class.getSimpleName();
	private static LepayManager instance;

	private DataResultInterface listener;
	private Future<?> request;

	public interface DataResultInterface {
		void showData(Object item);

		void noData();

		void failed(String msg, int requestAction, String totalCount);
	}

	public static synchronized LepayManager getInstance() {
		if (instance == null) {
			instance = new LepayManager();
		}
		return instance;
	}

	public void setDataResultListener(DataResultInterface listener) {
		this.listener = listener;
	}

	/**
	 * Each call starts a new request and keeps only its Future, so cancelRequest cancels the
	 * latest one alone.
	 */
	public synchronized void executeData(final String url) {
		request = HttpData.EXECUTOR.submit(new Runnable() {
			@Override
			public void run() {
				try {
					final LepayData data = new Gson().fromJson(HttpData.request(url, null), LepayData.class);
					// After cancelRequest has interrupted the worker, the answer is dropped
					// instead of posted.
					if (Thread.currentThread().isInterrupted()) {
						return;
					}
					HttpData.onMain(new Runnable() {
						@Override
						public void run() {
							// The listener is read when the answer is delivered on the main
							// thread, so one cleared before then hears nothing.
							if (listener == null) {
								return;
							}
							// A reply with neither QR address counts as no data, not as a failure.
							if (data == null || (data.qrCodeUrlAli == null && data.qrCodeUrlWebchat == null)) {
								listener.noData();
							} else {
								listener.showData(data);
							}
						}
					});
				} catch (final Exception e) {
					Log.i(TAG, "pay qrcode request failed: " + e);
					if (Thread.currentThread().isInterrupted()) {
						return;
					}
					HttpData.onMain(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								// requestAction gets the HTTP status, or -1.
								listener.failed(HttpData.messageOf(e), HttpData.codeOf(e), null);
							}
						}
					});
				}
			}
		});
	}

	public synchronized void cancelRequest() {
		if (request != null) {
			request.cancel(true);
			request = null;
		}
	}
}
