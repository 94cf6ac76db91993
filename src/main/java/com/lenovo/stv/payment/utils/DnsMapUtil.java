package com.lenovo.stv.payment.utils;

import android.content.Context;
import android.util.Log;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps a server host to the address requests are sent to: the host's resolved IP address, kept
 * once found. A host that cannot be resolved (no network, or a lookup on the main thread) is
 * returned as given.
 */
public class DnsMapUtil {
	private static final String TAG = DnsMapUtil.class.getSimpleName();
	private static DnsMapUtil instance;

	private final Map<String, String> addresses = new HashMap<String, String>();

	private DnsMapUtil() {
	}

	public static synchronized DnsMapUtil getInstance(Context context) {
		if (instance == null) {
			instance = new DnsMapUtil();
		}
		return instance;
	}

	/**
	 * Synchronized: while one lookup blocks on the network, every other caller waits.
	 */
	public synchronized String select(String host) {
		String ip = addresses.get(host);
		if (ip != null) {
			return ip;
		}
		try {
			// Only a found address is kept; a failed host is looked up again on the next call. On
			// the main thread the lookup throws, and the host comes back unchanged.
			ip = InetAddress.getByName(host).getHostAddress();
			addresses.put(host, ip);
			return ip;
		} catch (Exception e) {
			Log.d(TAG, "no address for " + host + ": " + e);
			return host;
		}
	}
}
