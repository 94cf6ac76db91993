/*
 * Network helpers: reading a stream with throttled progress reports, opening connections through a
 * mobile APN proxy when one applies, timing a DNS lookup, and a runnable download speed test. The
 * speed test resolves the host, downloads while discarding data, and pushes its SpeedStats to a
 * callback at each stage until it finishes or a main-thread timer cancels it.
 */
package com.talrizo.core.util;

import android.content.Context;

import com.talrizo.core.bean.ValueHolder;
import com.talrizo.core.cache.PairCallback;
import com.talrizo.core.cache.TripleCallback;
import com.talrizo.core.cache.ValueCallback;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.thread.ThreadPools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public class NetUtils {

	/**
	 * Reads in 400 KB chunks. At most about once a second it reports total bytes, the speed over
	 * that interval and the average since start, all in bytes per second. For example, 500,000
	 * bytes read over 1250 ms gives a speed of 400,000. With discard set, only counts are kept and
	 * an empty array is returned.
	 */
	public static byte[] readStreamWithProgress(InputStream is, boolean discard, ValueHolder<Boolean> cancel,
			TripleCallback<Long, Long, Long> cb) {
		int RECV_LEN = 1024 * 400;
		long lastTime, currentTime = lastTime = System.currentTimeMillis();
		long startTime = lastTime;
		long length = 0, tmplength = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			byte[] recvBuffer = new byte[RECV_LEN];
			int l;
			while ((l = is.read(recvBuffer, 0, recvBuffer.length)) != -1) {
				// Cancellation is checked after each read, so the chunk just read is neither
				// stored nor counted.
				Boolean isCancel = cancel != null ? cancel.getValue() : null;
				if (isCancel != null && isCancel) {
					break;
				}

				if (!discard) {
					bos.write(recvBuffer, 0, l);
				}
				tmplength += l;

				currentTime = System.currentTimeMillis();
				long diff = currentTime - lastTime;
				if (diff < 1000) {
					continue;
				}

				length += tmplength;

				if (cb != null) {
					long speed = (diff > 0 ? tmplength * 1000 / diff : 0);
					long avgSpeed = (length > 0 ? length * 1000 / (currentTime - startTime) : 0);
					cb.accept(length, speed, avgSpeed);
				}

				tmplength = 0;
				lastTime = currentTime;
			}
			// Bytes left over since the last report, including after a cancel, get one final
			// report.
			if (tmplength > 0) {
				currentTime = System.currentTimeMillis();
				long diff = currentTime - lastTime;
				length += tmplength;
				if (cb != null) {
					long speed = (diff > 0 ? tmplength * 1000 / diff : 0);
					long avgSpeed = (length > 0 ? length * 1000 / (currentTime - startTime) : 0);
					cb.accept(length, speed, avgSpeed);
				}
			}
		} catch (Exception e) {
		}
		return bos.toByteArray();
	}

	/**
	 * Uses the APN's proxy only on a mobile connection whose proxy comes back as a host and port
	 * pair. Otherwise it opens a direct connection. Returns null on an IOException.
	 */
	public static HttpURLConnection openConnection(Context context, String uri) {
		try {
			URL url = new URL(uri);
			if (DeviceUtil.isNetworkAvailable(context) && !DeviceUtil.isWifi(context)) {
				String apn = DeviceUtil.getApn(context);
				String[] proxy = DeviceUtil.getApnProxy(apn);
				if (proxy != null && proxy.length == 2) {
					Proxy p = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy[0], Integer.parseInt(proxy[1])));
					return (HttpURLConnection) url.openConnection(p);
				}
			}
			return (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			return null;
		}

	}

	/**
	 * Measures only the DNS lookup of the URL's host, off the calling thread. The callback gets
	 * the address and the elapsed milliseconds, or two nulls on failure. Does nothing without a
	 * callback.
	 */
	public static final void measureLatency(final String url, final PairCallback<String, Long> callback) {
		if (callback != null)
			ThreadPools.executeScheduled(new Runnable() {
				@Override
				public void run() {
					try {
						long st = System.currentTimeMillis();
						InetAddress ia = InetAddress.getByName(new URL(url).getHost());
						callback.accept(ia.getHostAddress(), System.currentTimeMillis() - st);
					} catch (Exception e) {
						callback.accept(null, null);
					}
				}
			});
	}

	public static SpeedTestJob createSpeedTestJob(Context context, String url, final int timeout,
			final ValueCallback<SpeedTestJob> callback) {
		final SpeedTestJob job = new SpeedTestJob(context, url, timeout);
		job.callback = callback;
		return job;
	}

	/**
	 * setSpeed also raises peakSpeed, so the peak is the largest value ever passed in.
	 */
	public static final class SpeedStats {

		public void setStartTime(long startTime) {
			this.startTime = startTime;
		}

		public long getAvgSpeed() {
			return avgSpeed;
		}

		public void setAvgSpeed(long avgSpeed) {
			this.avgSpeed = avgSpeed;
		}

		public long getSpeed() {
			return speed;
		}

		public void setSpeed(long speed) {
			this.speed = speed;
			this.peakSpeed = Math.max(speed, this.peakSpeed);
		}

		public long getPeakSpeed() {
			return peakSpeed;
		}

		public int getState() {
			return state;
		}

		private long startTime;
		private long avgSpeed;
		private long speed;
		private long peakSpeed;
		int state;
		boolean done = false;

	}

	/**
	 * state is 0 when built, then run sets 4 on start, 3 after host resolution and 1 at the end.
	 * The callback is invoked after each of the first and last steps and on every progress report.
	 */
	public static class SpeedTestJob implements Runnable {
		private String testUrl;
		private String resolvedAddress;
		private int timeout;
		private Context context;
		protected SpeedStats stats = new SpeedStats();
		ValueHolder<Boolean> cancelled = new ValueHolder<Boolean>(false);
		ValueCallback<SpeedTestJob> callback;

		public SpeedTestJob(Context context, String url, int timeout) {
			this.context = context;
			this.testUrl = url;
			this.timeout = timeout;
			this.stats.state = 0;
		}

		/**
		 * Sets the flag that readStreamWithProgress checks between chunks, so an active download
		 * stops at its next read.
		 */
		public void cancel() {
			this.stats.done = true;
			this.cancelled.setValue(true);
		}

		public SpeedStats getStats() {
			return this.stats;
		}

		public String getTestUrl() {
			return testUrl;
		}

		public String getResolvedAddress() {
			return resolvedAddress;
		}

		@Override
		public void run() {
			// The timeout timer holds the job only weakly, so a pending timer does not keep a
			// finished job alive.
			final WeakReference<SpeedTestJob> ref = new WeakReference<NetUtils.SpeedTestJob>(this);
			MainThread.runOnMainThreadWithDelay(new Runnable() {
				@Override
				public void run() {
					SpeedTestJob job = ref.get();
					if (job != null)
						job.cancel();
				}
			}, timeout);

			stats.state = 4;

			if (callback != null)
				callback.accept(this);

			try {
				URL url = new URL(testUrl);
				InetAddress addr = InetAddress.getByName(url.getHost());
				resolvedAddress = addr.getHostAddress();
			} catch (Throwable e) {
				ViewUtil2.logError("NetUtil TestJob: 1", e);
			}

			stats.state = 3;

			// Skips the download if the timer already cancelled the job during host resolution.
			// Failures while connecting or reading, including a null connection, are logged, and
			// the job still reaches its final state.
			if (!cancelled.getValue())
				try {
					final HttpURLConnection conn = openConnection(context, testUrl);
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(timeout);
					{
						conn.getResponseCode();
						InputStream is = conn.getInputStream();
						// The data is discarded; each progress report copies the speeds into stats
						// and notifies the callback.
						NetUtils.readStreamWithProgress(is, true, cancelled, new TripleCallback<Long, Long, Long>() {
							@Override
							public void accept(Long t, Long u, Long v) {
								stats.setStartTime(v);
								stats.setSpeed(u);
								stats.setAvgSpeed(v);
								if (callback != null)
									callback.accept(SpeedTestJob.this);
							}
						});
					}

					// Disconnecting runs on a separate thread so it does not hold up the final
					// state update.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								conn.disconnect();
							} catch (Throwable t) {
								ViewUtil2.logError("NetUtil disconnect", t);
							}
						}
					}).start();

				} catch (Throwable t) {
					ViewUtil2.logError("NetUtil TestJob: 2", t);
				}

			stats.state = 1;
			if (callback != null)
				callback.accept(this);
		}

		public void setCallback(ValueCallback<SpeedTestJob> callback) {
			this.callback = callback;
		}
	}

}
