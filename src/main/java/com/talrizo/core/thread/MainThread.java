package com.talrizo.core.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main (UI) thread.
 */
public class MainThread {

	private static Handler handler;

	/**
	 * Created on first use; synchronized so that threads calling it first share one handler.
	 */
	private static synchronized Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}

	private static boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/**
	 * Runs the task now when called on the main thread, else posts it there.
	 */
	public static void runOnMainThread(Runnable runnable) {
		if (isMainThread()) {
			// Runs synchronously, so its effects are visible when this returns.
			runnable.run();
		} else {
			getHandler().post(runnable);
		}
	}

	/**
	 * Always posts, so the task runs after the current main-thread work even when called there.
	 */
	public static void postOnMainThread(Runnable runnable) {
		getHandler().post(runnable);
	}

	public static void postOnMainThreadDelayed(Runnable runnable, long delayMillis) {
		getHandler().postDelayed(runnable, delayMillis);
	}

	/**
	 * Same as postOnMainThreadDelayed: it always posts, even on the main thread.
	 */
	public static void runOnMainThreadWithDelay(Runnable runnable, long delayMillis) {
		postOnMainThreadDelayed(runnable, delayMillis);
	}
}
