/*
 * Turns strings into tokens usable as URL path segments and back, and rewrites a URL's host with
 * the address chosen by DnsMapUtil for that host.
 */
package com.lenovo.stv.payment.utils;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class UrlUtil {
	final public static String DEFAULT_CHARSET = "UTF-8";
	private static final String TAG = UrlUtil.class.getSimpleName();
	public static String encodeForPathVariable(String pathVariable) {
		try {
			// URLEncoder also percent-encodes any '~' or '$' in the input, so these substitutions
			// can be undone unambiguously; "a.b c" becomes "a$b+c".
			return URLEncoder.encode(pathVariable, DEFAULT_CHARSET).replace("%", "~").replace(".", "$");
		} catch (UnsupportedEncodingException e) {
			// Fallback with the platform default charset, reached only if UTF-8 is reported
			// unsupported.
			return URLEncoder.encode(pathVariable).replace("%", "~").replace(".", "$");
		}
	}

	public static String decodeForPathVariable(String encodeString) {
		try {
			return URLDecoder.decode(encodeString.replace("~", "%").replace("$", "."), DEFAULT_CHARSET);
		} catch (UnsupportedEncodingException e) {
			return URLDecoder.decode(encodeString.replace("~", "%").replace("$", "."));
		}
	}
	
	public static String convertUrl(Context context, String originalUrl) {
		Log.d(TAG, "originalUrl = " + originalUrl);
		String destUrl = originalUrl;
		try {
			URL url = new URL(originalUrl);
			String host = url.getHost();
			String ip = DnsMapUtil.getInstance(context).select(host);
			// String.replace swaps every occurrence of the host text, including any in the path or
			// query.
			destUrl = destUrl.replace(host, ip);
		} catch (MalformedURLException e) {
			return originalUrl;
		}
		Log.d(TAG, "destUrl = " + destUrl);
		return destUrl;
	}
}
