/*
 * Sends blocking HTTP GET and POST requests for the push code and packs the status, the text body
 * and a reader (or a byte stream) into a PsPushHttpReturn. Each request holds a partial wake lock
 * while it waits on the network. The plain variants use a DefaultHttpClient with 10-second connect
 * and read timeouts and redirects turned on. The Https variants use an AndroidHttpClient unless
 * isWap reports a WAP mobile connection, in which case they pass the same URL to the plain
 * variant. Exceptions are caught and turned into an empty result instead of being thrown.
 */
package com.lenovo.leos.push;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.AndroidHttpClient;
import android.os.PowerManager;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class PsPushHttpRequest {
	private final static String TAG = "RK_PUSHSDK";
	/**
	 * Connect and socket-read timeout in milliseconds. It is applied only on the DefaultHttpClient
	 * paths, so a stalled server is dropped after 10 s in each phase.
	 */
	private static final int  DEFAULTTIMEOUT = 10000;

	public PsPushHttpRequest(boolean useProxy) {
		
	}


	/**
	 * @param context 系统上下文
	 * @param url 地址
	 * @param postbody 数据
	 * @param contenttype content - type
	 * @return PsPushHttpReturn(responsecode responsebody(string) responsereader(相应的通用xml读取器))
	 */
	public PsPushHttpReturn executeHttpPost(Context context, String url, String postbody, String contenttype) {
		// On success, code, body and reader are filled together. After an exception, body and
		// reader become empty but code keeps the initial value of PsPushHttpReturn, so callers
		// must check code rather than body.
		PsPushHttpReturn hRet = new PsPushHttpReturn();
		DefaultHttpClient client = null;
		if (PsLogUtil.getDebugLevel(context) > 0) Log.i(TAG, "URL: " + url);
		if (PsLogUtil.getDebugLevel(context) > 0) Log.i(TAG, "POST: " + postbody);
		// Set the wake lock
		PowerManager pm = ((PowerManager)context.getSystemService(Context.POWER_SERVICE));
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PushSetting");
        // The lock is acquired before the try so that the release after the catch runs after both
        // a normal return and a caught exception. It stays held for the whole round trip.
        wakeLock.acquire();
		try {
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULTTIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, DEFAULTTIMEOUT);
			// Redirects are followed automatically, so the status code recorded below belongs to
			// the final response.
			HttpClientParams.setRedirecting(httpParams, true);
			client = new DefaultHttpClient(httpParams);
			HttpPost request = new HttpPost(url);
			request.addHeader("Content-Type", contenttype);
			// The content type comes only from the caller's contenttype argument; the body text is
			// sent as given.
			request.setEntity(new StringEntity(postbody));
			HttpResponse response = client.execute(request);
			int responsecode = response.getStatusLine().getStatusCode();
			if (PsLogUtil.getDebugLevel(context) > 0) Log.i(TAG, "ResponseCode: " + String.valueOf(responsecode));
			// The entire entity is read into memory here. Reading it must happen before the
			// connection manager is shut down below, because shutdown closes the connection the
			// entity streams from.
			String responsebody = EntityUtils.toString(response.getEntity());
			if (PsLogUtil.getDebugLevel(context) > 0) Log.i(TAG, "Responsebody: " + responsebody);
			//设置返回值内容
			client.getConnectionManager().shutdown();
			hRet.code = responsecode;
			hRet.body = responsebody;
			// The StringReader wraps the same text as body and can be consumed only once,
			// typically by an XML pull parser.
			hRet.reader = new StringReader(responsebody);
		} catch(Exception e){
			Log.i(TAG,"PsPushHttpRequest.executeHttpPost() Exception");
			//设置返回值：空内容
			hRet.body = "";
			hRet.reader = new StringReader("");
		}
		// Release the wake lock
		wakeLock.release();
		//返回
		return hRet;
	}
	
	/**
	 * @param context 系统上下文
	 * @param url 地址
	 * @return 服务器响应
	 */
	public PsPushHttpReturn executeHttpGet(Context context, String url) {
		// Same flow and failure contract as executeHttpPost, but no request body or content type
		// is sent.
		PsPushHttpReturn hRet = new PsPushHttpReturn();
		DefaultHttpClient client = null;
		if (PsLogUtil.getDebugLevel(context) > 0) Log.i(TAG, "URL: " + url);
		// Set the wake lock
		PowerManager pm = ((PowerManager)context.getSystemService(Context.POWER_SERVICE));
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PushSetting");
        wakeLock.acquire();
		try {
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULTTIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, DEFAULTTIMEOUT);
			HttpClientParams.setRedirecting(httpParams, true);
			client = new DefaultHttpClient(httpParams);
			HttpGet request = new HttpGet(url);
			HttpResponse response = client.execute(request);
			int responsecode = response.getStatusLine().getStatusCode();
			if (PsLogUtil.getDebugLevel(context) > 0) Log.i(TAG, "ResponseCode: " + String.valueOf(responsecode));
			String responsebody = EntityUtils.toString(response.getEntity());
			if (PsLogUtil.getDebugLevel(context) > 0) Log.i(TAG, "Responsebody: " + responsebody);
			//设置返回值内容
			client.getConnectionManager().shutdown();
			hRet.code = responsecode;
			hRet.body = responsebody;
			hRet.reader = new StringReader(responsebody);
		} catch(Exception e){
			Log.i(TAG,"PsPushHttpRequest.executeHttpGet() Exception");
			//设置返回值：空内容
			hRet.body = "";
			hRet.reader = new StringReader("");
		}
		// Release the wake lock
		wakeLock.release();
		//返回
		return hRet;
	}
	
	/**
	 * @param context 系统上下文
	 * @param url 地址
	 * @return 服务器响应
	 */
	public PsPushHttpReturn executeHttpGetInputStream(Context context, String url) {
		PsPushHttpReturn hRet = new PsPushHttpReturn();
		// -1 marks that no response arrived, because the catch below never sets code. The text
		// variants do not preset code this way.
		hRet.code = -1;//默认值
		DefaultHttpClient client = null;
		if (PsLogUtil.getDebugLevel(context) > 0) Log.i(TAG, "URL: " + url);
		// Set the wake lock
		PowerManager pm = ((PowerManager)context.getSystemService(Context.POWER_SERVICE));
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PushSetting");
        wakeLock.acquire();
		try {
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULTTIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, DEFAULTTIMEOUT);
			HttpClientParams.setRedirecting(httpParams, true);
			client = new DefaultHttpClient(httpParams);
			HttpGet request = new HttpGet(url);
			HttpResponse response = client.execute(request);
			int responsecode = response.getStatusLine().getStatusCode();
			if (PsLogUtil.getDebugLevel(context) > 0) Log.i(TAG, "ResponseCode: " + String.valueOf(responsecode));
			// The raw bytes are kept without any charset decoding; body and reader stay unset on
			// this path.
			byte[] data = EntityUtils.toByteArray(response.getEntity());
			//设置返回值内容
			client.getConnectionManager().shutdown();
			hRet.code = responsecode;
			hRet.stream = new ByteArrayInputStream(data);
		} catch(Exception e){
			Log.i(TAG,"PsPushHttpRequest.executeHttpGetInputStream() Exception");
			//设置返回值：空内容
			byte[] data = new byte[1];
			// On failure the stream holds a single zero byte rather than being null. The code
			// stays -1, and that is how callers recognise a failure.
			hRet.stream = new ByteArrayInputStream(data);
		}
		// Release the wake lock
		wakeLock.release();
		//返回
		return hRet;
	}

	
	/**
	 * @param context 系统上下文
	 * @param url 地址
	 * @param postbody 数据
	 * @param contenttype 文档类型
	 * @return 服务器响应
	 */
	public PsPushHttpReturn executeHttpsPost(Context context, String url, String postbody, String contenttype) {
		PsPushHttpReturn hRet = new PsPushHttpReturn();
		AndroidHttpClient client = null;
		if (PsLogUtil.getDebugLevel(context) > 0) Log.i(TAG, "URL: " + url);
		if (PsLogUtil.getDebugLevel(context) > 0) Log.i(TAG, "POST: " + postbody);
		// On WAP the plain executeHttpPost result is returned directly. Its failure code therefore
		// follows that method's rules, not the -2 set below.
		if (isWap(context)) {
			Log.i(TAG,"Connect is WAP");
			 return executeHttpPost(context, url, postbody, contenttype); 
		} else {
			// Set the wake lock
			PowerManager pm = ((PowerManager)context.getSystemService(Context.POWER_SERVICE));
	        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PushSDK");
	        wakeLock.acquire();
			try {
				// The user-agent string is passed to AndroidHttpClient. DEFAULTTIMEOUT is not
				// applied here, so the client's own timeouts govern.
				client = AndroidHttpClient.newInstance("Android-Push/0.1");
				HttpPost request = new HttpPost(url);
				request.addHeader("Content-Type", contenttype);
				request.setEntity(new StringEntity(postbody));
				HttpResponse response = client.execute(request);
				int responsecode = response.getStatusLine().getStatusCode();
				String responsebody = EntityUtils.toString(response.getEntity());
				//设置返回值内容				
				hRet.code = responsecode;
				hRet.body = responsebody;
				hRet.reader = new StringReader(responsebody);
				if (PsLogUtil.getDebugLevel(context) > 0) Log.i(TAG, "ResponseCode: " + String.valueOf(responsecode));
				if (PsLogUtil.getDebugLevel(context) > 0) Log.i(TAG, "Responsebody: " + responsebody);
			} catch(Exception e){
				Log.i(TAG,"PsPushHttpRequest.executeHttpsPost() Exception");
				//设置返回值：空内容
				hRet.code = -2;
				hRet.body = "";
				hRet.reader = new StringReader("");
			} finally {
				// Closing in finally releases the client after both success and failure. The
				// client is still null only if newInstance itself threw.
				if (client != null) {
					client.close();
				}
			}
			wakeLock.release();
		}
		//返回
		return hRet;
	}
	
	/**
	 * @param context 系统上下文
	 * @param url 地址
	 * @return 服务器响应
	 */
	public PsPushHttpReturn executeHttpsGet(Context context, String url) {
		PsPushHttpReturn hRet = new PsPushHttpReturn();
		AndroidHttpClient client = null;
		if (PsLogUtil.getDebugLevel(context) > 0) Log.i(TAG, "URL: " + url);
		if (isWap(context)) {
			Log.i(TAG,"Connect is WAP");
			// The plain result replaces hRet and control falls through to the shared return. No
			// second wake lock is taken here, because executeHttpGet takes its own.
			hRet = executeHttpGet(context, url);
		} else {
			// Set the wake lock
			PowerManager pm = ((PowerManager)context.getSystemService(Context.POWER_SERVICE));
	        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PushSDK");
	        wakeLock.acquire();
			try {
				client = AndroidHttpClient.newInstance("Android-Push/0.1");
				HttpGet request = new HttpGet(url);
				HttpResponse response = client.execute(request);
				int responsecode = response.getStatusLine().getStatusCode();
				String responsebody = EntityUtils.toString(response.getEntity());
				//设置返回值内容				
				hRet.code = responsecode;
				hRet.body = responsebody;
				hRet.reader = new StringReader(responsebody);
				if (PsLogUtil.getDebugLevel(context) > 0) Log.i(TAG, "ResponseCode: " + String.valueOf(responsecode));
				if (PsLogUtil.getDebugLevel(context) > 0) Log.i(TAG, "Responsebody: " + responsebody);
			} catch(Exception e){
				Log.i(TAG,"PsPushHttpRequest.executeHttpsGet() Exception");
				//设置返回值：空内容
				hRet.code = -2;
				hRet.body = "";
				hRet.reader = new StringReader("");
			} finally {
				if (client != null) {
					client.close();
				}
			}
			
			wakeLock.release();
		}
		//返回
		return hRet;
	}
	
	/**
	 * Returns true only when the active network's type name is "mobile" (case-insensitive) and its
	 * extra info contains "wap" at index 1 or later. For example, "xwap" gives indexOf 1 and so
	 * true, while "wap" alone gives 0 and so false. A missing manager, no active network, or any
	 * exception such as null extra info all yield false.
	 */
	private boolean isWap(Context context) {
		boolean isWap = false;
		try {
			ConnectivityManager conMan = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conMan == null) {
				isWap = false;
			} else {
				NetworkInfo info = conMan.getActiveNetworkInfo();
				if (info == null) {
					isWap = false;
				} else if (
					"mobile".equals(info.getTypeName().toLowerCase()) &&
					(0 < info.getExtraInfo().toLowerCase().indexOf("wap"))){
					isWap = true;
				}
			}
		} catch (Exception e1) {
			isWap = false;
		}
		return isWap;
	}
}
