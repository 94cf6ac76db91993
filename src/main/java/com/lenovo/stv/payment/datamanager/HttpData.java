package com.lenovo.stv.payment.datamanager;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The HTTP side of the data managers: requests run on a background thread, and their answers are
 * handed to the screens on the main thread.
 */
class HttpData {
	/**
	 * Used for both connect and read, so a silent server can hold a request up to 15 s in each
	 * phase before it fails with an IOException.
	 */
	private static final int TIMEOUT = 15000;
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	/**
	 * One pool shared by all data managers; it adds a thread per concurrent request and reuses
	 * idle ones. Cancelling a Future from it interrupts the worker.
	 */
	static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	/** A reply other than HTTP 200. */
	static class StatusException extends IOException {
		final int code;

		StatusException(int code) {
			super("HTTP " + code);
			this.code = code;
		}
	}

	static void onMain(Runnable runnable) {
		MAIN.post(runnable);
	}

	/**
	 * -1 when the failure came before any HTTP status, as with a timeout, no network or a parse
	 * error.
	 */
	static int codeOf(Exception e) {
		return e instanceof StatusException ? ((StatusException) e).code : -1;
	}

	static String messageOf(Exception e) {
		// Some exceptions carry no message; toString still gives at least the class name.
		return e.getMessage() != null ? e.getMessage() : e.toString();
	}

	/** "k1=v1&k2=v2" from name, value, name, value, ...; values URL-encoded. */
	static String form(String... pairs) throws IOException {
		StringBuilder sb = new StringBuilder();
		// An odd last name with no value is dropped: ("a", "1", "b") gives "a=1". Names are not
		// encoded.
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
		}
		return sb.toString();
	}

	/** GET (body null) or form POST; the reply body of a 200. */
	static String request(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			// Any status but 200, other 2xx included, fails.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new StatusException(code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			// Runs on every path, the StatusException one too.
			conn.disconnect();
		}
	}
}
