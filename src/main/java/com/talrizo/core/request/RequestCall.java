package com.talrizo.core.request;

import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.thread.ThreadPools;
import com.talrizo.core.util.JsonUtils;

/**
 * A polling call: on a background thread it sends its request again and again (ApiTask.sendSync)
 * until the callback's onResult returns true, until cancel() is called, or until the timeout set
 * by setTimings has passed. onResult runs on that background thread, so callers may block in it
 * and must post UI work to the main thread.
 */
public class RequestCall {

	/**
	 * Milliseconds before the second send, and the cap on the wait, until setTimings changes them.
	 */
	private static final long DEFAULT_INTERVAL = 3000L;

	public interface TypedCallback<T> {
		/**
		 * @return true when the polled state is reached, which ends the polling
		 */
		boolean onResult(BaseRequest request, HttpResponse2 response, T t);
	}

	private final Object lock = new Object();

	/**
	 * Volatile because cancel writes them from any thread while the polling thread reads them
	 * without the lock.
	 */
	private volatile boolean cancelled;
	private volatile boolean finished;

	private volatile long interval = DEFAULT_INTERVAL;
	private volatile long maxInterval = DEFAULT_INTERVAL;
	private volatile long timeout;

	private RequestCall() {
	}

	public static <T> RequestCall startTyped(final BaseRequest request, final Class<T> clazz, final TypedCallback<T> callback) {
		final RequestCall call = new RequestCall();
		ThreadPools.executeScheduled(new Runnable() {
			@Override
			public void run() {
				call.poll(request, clazz, callback);
			}
		});
		return call;
	}

	/**
	 * @param interval    wait before the second send
	 * @param maxInterval the wait doubles after each unfinished answer, up to this
	 * @param timeout     polling stops once this much time has passed since the start (0: never)
	 */
	public RequestCall setTimings(long interval, long maxInterval, long timeout) {
		this.interval = interval;
		// The cap is never below the first wait: setTimings(3000, 1000, 0) keeps waits at 3000.
		this.maxInterval = Math.max(interval, maxInterval);
		this.timeout = timeout;
		return this;
	}

	public void cancel() {
		synchronized (lock) {
			cancelled = true;
			// Wakes a poll blocked in lock.wait, so cancel takes effect without waiting out the
			// interval.
			lock.notifyAll();
		}
	}

	/**
	 * True once the polling has ended, for whatever reason.
	 */
	public boolean isFinished() {
		return finished;
	}

	private <T> void poll(BaseRequest request, Class<T> clazz, TypedCallback<T> callback) {
		long start = System.currentTimeMillis();
		long wait = -1;
		try {
			while (!cancelled) {
				HttpResponse2 response = ApiTask.sendSync(request);
				// A cancel during the send drops its answer without calling onResult.
				if (cancelled) {
					break;
				}
				T t = JsonUtils.fromJson(response.getBodyText(), clazz);
				if (callback.onResult(request, response, t)) {
					break;
				}
				// With interval 1000 and maxInterval 5000 the waits are 1000, 2000, 4000, 5000,
				// 5000.
				wait = wait < 0 ? interval : Math.min(wait * 2, maxInterval);
				// Stops when the next send would come after the timeout, instead of sleeping past
				// it.
				if (timeout > 0 && System.currentTimeMillis() + wait - start > timeout) {
					break;
				}
				synchronized (lock) {
					// Checked under the lock, so a cancel made just before the wait is not missed.
					if (!cancelled) {
						lock.wait(wait);
					}
				}
			}
		} catch (InterruptedException e) {
		} finally {
			// Set however the loop ends, also when onResult throws.
			finished = true;
		}
	}
}
