package com.lenovo.stv.payment.lepay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the LePay gateway request URL of a QR pay: the gateway address and the request
 * parameters, sorted by name and URL-encoded.
 */
public class LePayUrl {
	public static final String GATEWAY = "https://api.tvpay.example/stv-payment/gateway";

	public static String buildRequestUrl(Map<String, String> parameters) {
		StringBuilder sb = new StringBuilder(GATEWAY);
		char separator = '?';
		// TreeMap puts names in String order, so the same parameters always give the same URL;
		// {b=2, a=x y} gives GATEWAY?a=x+y&b=2. A null name throws NullPointerException. Names are
		// not encoded.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(parameters).entrySet()) {
			sb.append(separator).append(entry.getKey()).append('=').append(encode(entry.getValue()));
			separator = '&';
		}
		return sb.toString();
	}

	private static String encode(String value) {
		if (value == null) {
			// A null value gives "name=".
			return "";
		}
		try {
			return URLEncoder.encode(value, LePayConfig._input_charset);
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform's default charset.
			return URLEncoder.encode(value);
		}
	}
}
