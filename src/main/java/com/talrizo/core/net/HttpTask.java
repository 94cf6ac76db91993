package com.talrizo.core.net;

import com.talrizo.core.thread.MainThread;
import com.talrizo.core.thread.ThreadPools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one request as a GET of its full URL. With a callback the HTTP work runs on a background
 * thread and the response is dispatched on the main thread; without one, execute blocks and the
 * result is left in {@link #response}. A failed exchange gives a response with status code 0 and
 * no body.
 */
class HttpTask {

	/**
	 * Connect and read timeout in milliseconds, used when the request's own timeout is 0 or less.
	 */
	private static final int DEFAULT_TIMEOUT = 15000;

	private final BaseRequest request;
	private final ApiTask.Callback2 callback;

	HttpResponse2 response;

	HttpTask(BaseRequest request, ApiTask.Callback2 callback) {
		this.request = request;
		this.callback = callback;
	}

	/**
	 * Without a callback this runs on the caller's thread and blocks it; Android does not allow
	 * network work on the main thread.
	 */
	void execute() {
		if (callback == null) {
			response = run();
			return;
		}
		ThreadPools.executeScheduled(new Runnable() {
			@Override
			public void run() {
				final HttpResponse2 resp = HttpTask.this.run();
				response = resp;
				MainThread.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						callback.dispatch(request, resp);
					}
				});
			}
		});
	}

	/**
	 * Tries once, then up to maxRetries more times, waiting retryDelay between tries, while the
	 * exchange fails or the server answers with a 5xx status.
	 */
	private HttpResponse2 run() {
		HttpResponse2 resp = null;
		// A negative maxRetries counts as 0; maxRetries 2 gives at most 3 tries.
		for (int attempt = 0; attempt <= Math.max(0, request.getMaxRetries()); attempt++) {
			if (attempt > 0 && request.getRetryDelay() > 0) {
				try {
					Thread.sleep(request.getRetryDelay());
				} catch (InterruptedException e) {
					// An interrupt stops the retries and returns the last failed response.
					break;
				}
			}
			resp = fetch();
			// Status 0 (no exchange) and 5xx are tried again; any code from 1 to 499 ends the
			// loop.
			if (resp.getStatusCode() > 0 && resp.getStatusCode() < 500) {
				break;
			}
		}
		return resp;
	}

	private HttpResponse2 fetch() {
		HttpResponse2 resp = new HttpResponse2();
		HttpURLConnection conn = null;
		try {
			int timeout = request.getTimeout() > 0 ? request.getTimeout() : DEFAULT_TIMEOUT;
			conn = (HttpURLConnection) new URL(request.getFullUrl()).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			if (request.getTag() != null) {
				// The tag carries the user agent (AdvertManager sets the WebView's).
				conn.setRequestProperty("User-Agent", request.getTag());
			}
			int code = conn.getResponseCode();
			// Bodies of 4xx and 5xx answers are on the error stream; getInputStream throws for
			// them.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			resp.setBody(in != null ? readAll(in) : null);
			// Set after the body, so a failed read leaves status 0 from the catch.
			resp.setStatusCode(code);
		} catch (Exception e) {
			// Any failure, a malformed URL included, gives status 0 and no body, which run
			// retries.
			resp.setStatusCode(0);
			resp.setBody(null);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return resp;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
