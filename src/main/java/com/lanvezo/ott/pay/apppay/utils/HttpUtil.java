/*
 * Minimal HTTP GET and POST over HttpURLConnection that return the whole body as a UTF-8 string,
 * or null. getHttpRespone makes up to MAX_RETRY_COUNT attempts; each opens a connection through
 * getInputStream and reads it fully in getHttpResponseWithRetry. The first non-null body is
 * returned, and an exception ends only the attempt it occurs in.
 */
package com.lanvezo.ott.pay.apppay.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
	private final static String GET = "GET";
	private final static String POST ="POST";
	private final static String UTF_8 = "UTF-8";
	private final static int MAX_RETRY_COUNT = 3;//最大尝试次数
	/**
	 * Used only as the connect timeout in milliseconds; no read timeout is set in this class.
	 */
	private final static int TIME_OUT = 10000;

	private HttpUtil() {
		
	}
	
	/**
	 * http根据指定的请求方式，请求服务端数据
	 */
	public static String httpGet(String url){
		return getHttpRespone(url, null, GET);
	}

	/**
	 * http根据指定的请求方式，请求服务端数据
	 */
	public static String httpPost(String url, String params){
		return getHttpRespone(url, params, POST);
	}
	
	/**
	 * 根据传入的请求方式，进行http请求，处理http异常后，失败则尝试
	 */
	public static String getHttpRespone(String url, String params, String method){
		int retryCount = 0;
		// With three attempts, a server that fails twice and answers the third time still yields
		// its body; after three failures the caller gets null.
		while (retryCount < MAX_RETRY_COUNT) {
			retryCount++;
			String respMessage = null;
			try {
				respMessage = getHttpResponseWithRetry(url, params, method,
						MAX_RETRY_COUNT);
			} catch (Exception e) {
				System.out.println("getHttpRespone" + e.getMessage());
			}
			if (respMessage != null) {
				return respMessage;
			}
		}
		return null;
	}

	/**
	 * 根据传入的请求方式，进行http请求，读取完整的响应内容
	 */
	private static String getHttpResponseWithRetry(final String url,
			final String params, final String method, final int retry)
			throws Exception {
		// 1 做普通HTTP请求
		InputStream sin = getInputStream(url, params, method);
		String response = null;
		if (sin == null) {
			return null;
		}
		byte[] b = new byte[256];
		int nr = 0;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// Reads in 256-byte chunks until read returns -1, then decodes all bytes at once, so a
			// UTF-8 character split across two chunks stays intact.
			while ((nr = sin.read(b)) >= 0) {
				baos.write(b, 0, nr);
			}
			baos.flush();
			response = new String(baos.toByteArray(), UTF_8);
		} catch (final Exception e) {
			throw new Exception("get InputStream failed: " + url);
		} finally {
			try {
				sin.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return response;
	}
	
	/**
	 * 通过HttpURLConnection获取数据
	 * @throws Exception
	 */
	public static InputStream getInputStream(String url, String param,
			String method) throws Exception {
		InputStream sin = null;
		try {
			URL u = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setRequestMethod(method);
			// For POST the params are written as the request body before the response stream is
			// requested; GET sends no body.
			if (POST.equals(method)) {
				conn.setDoOutput(true);
				PrintWriter out = new PrintWriter(conn.getOutputStream());
				out.print(param);
				out.flush();
				out.close();
			}
			// HttpURLConnection throws here for error statuses such as 404, and that is rethrown
			// below, so it counts as a failed attempt.
			sin = conn.getInputStream();
		} catch (final Exception e) {
			throw new Exception("get InputStream failed: " + url);
		}
		return sin;
	}
}
