/*
 * Subscribes to, unsubscribes from and lists push channels through a set of server hosts looked up
 * by sid. Each operation first gets a login ticket from PsAuthenService, then tries the hosts in
 * order. On a 401 it asks for a new ticket and repeats the request once on the same host. Success
 * on subscribe or unsubscribe writes the channel's state into the local channel table. Every
 * failure stores a code in one static field that callers read with getErrorCode.
 */
package com.lenovo.leos.push;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/*频道管理类
 * 主要实现频道订阅、订阅删除、取得频道列表操作
 * 操作失败后，详细原因通过 
 * public static String getErrorCode()
 * 获得：例：
 * -1：其它错误：比如网络原因
 * 401：登陆票据错误或过期，需要重新获取票据
 * 其它值：服务器返回的HTTP状态码，或登陆失败时的错误码
 */

public class PsChannelManagement {
	/**
	 * Holds the last failure: the server lookup error, the ticket error, an HTTP status as text,
	 * or -1 after an exception. Success does not clear it, so it can hold an older failure.
	 */
	private static String ErrCode = null;

	/* 获得最后一次错误 */
	public static String getErrorCode() {
		return ErrCode;
	}

	@SuppressWarnings("unchecked")
	private static void setErrorCode(String errCode) {
		ErrCode = errCode;
	}

	/*频道订阅
	 * @param context 上下文句柄
	 * @param sid  频道唯一标识符
	 * @param cid  频道名称
	 * @param 订阅结果                    true：成功；     false：失败请看错误代码
	 */

	@SuppressWarnings("unchecked")
	public static boolean subscribe(Context context, String sid, String cid) {
		boolean ret = false;
		// The host list comes from PsServerInfo. Each entry is a base URL that the operation path
		// is appended to.
		Vector<String> hosts = PsServerInfo.queryServerUrlV(context, sid);

		if (hosts == null || hosts.size() == 0) {
			setErrorCode(PsServerInfo.getLastError());
			return ret;
		}
		// Requests the stored ticket first, not a new one. A new ticket is requested only after a
		// 401 reply.
		String StData = PsAuthenService.getStData(context, "pushcontent.lps.lenovo.com", false);

		if (StData == null) {
			Log.e("PsChannelManagement", "Critical Error, ticket == null when subscribe");
			setErrorCode(PsAuthenService.getLastError());
			return ret;
		}

		if (StData.substring(0, 5).equals("USS-0")) { // 登录失败
			setErrorCode(StData.substring(5));
			return ret;
		}

		Integer statusCode = 0;
		Integer loop;
		// Tries hosts one after another and stops at the first success. When every host fails,
		// ErrCode keeps the result from the last host tried.
		for (loop = 0; loop < hosts.size(); ++loop) { // 有多个路由，准备多试几次
			// 订阅频道
			try {
				// Only the connection timeout is set, at 30000 ms.
				int timeOut = 30000; //
				// 通讯超时的时间(unit = ms)
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, timeOut);
				DefaultHttpClient client = new DefaultHttpClient(httpParams);

				String uri = hosts.get(loop) + "1.0/subscribe?";

				uri += "cid=" + cid;
				// The ticket goes into the query string as lpsst, after the channel id as cid.
				uri += "&" + "lpsst=" + StData;
				HttpGet get = new HttpGet(uri);
				HttpResponse httpResponse = client.execute(get);
				statusCode = httpResponse.getStatusLine().getStatusCode();
				// Shuts the client down right after reading the status, so each request needs a
				// fresh client.
				client.getConnectionManager().shutdown();
				// 正确订阅后就要标示一下
				if (statusCode == 200) {
					ContentValues contentvalues = new ContentValues();
					// 标记订阅状态
					String subscribe = "1"; // 已订阅
					contentvalues.put("state", subscribe);
					context.getContentResolver().update(ContentManagerApi.URI_CHANNEL, contentvalues, "sid=? AND cid=? ", 
							new String[] { sid, cid });
					ret = true;
					break;
				} else if (statusCode == 401) {// 票据无效，需要重新获取票据
					StData = PsAuthenService.getStData(context, "pushcontent.lps.lenovo.com", true);
					if (StData == null) {
						Log.e("PsChannelManagement", "Critical Error, ticket == null when subscribe");
						setErrorCode(PsAuthenService.getLastError());
						return ret;
					}

					if (StData.substring(0, 5).equals("USS-0")) { // 登录失败
						setErrorCode(StData.substring(5));
						return ret;
					} else {

						uri = hosts.get(loop) + "1.0/subscribe?";
						uri += "cid=" + cid;
						uri += "&" + "lpsst=" + StData;
						// 上一个连接已关闭，重试需新建
						client = new DefaultHttpClient(httpParams);
						get = new HttpGet(uri);
						httpResponse = client.execute(get);
						statusCode = httpResponse.getStatusLine().getStatusCode();
						client.getConnectionManager().shutdown();
						// 正确订阅后就要标示一下
						if (statusCode == 200) {
							ContentValues contentvalues = new ContentValues();
							String subscribe = "1"; // 已订阅
							contentvalues.put("state", subscribe);
							context.getContentResolver().update(ContentManagerApi.URI_CHANNEL, contentvalues, "sid=? AND cid=? ", 
									new String[] { sid, cid });
							ret = true;
							break;
						}
					}
				}

				// Reached when the first reply was neither 200 nor 401, or when the 401 retry did
				// not return 200. In the retry case the retry's status is recorded.
				setErrorCode(statusCode.toString()); // 如果statusCode不为200
			} catch (Exception e) {
				if (e != null)
					Log.e("PsChannelManagement", String.valueOf(e.getMessage()));
				setErrorCode("-1");
			}
		}
		return ret;
	}

	/*取消订阅
	 * @param context 上下文句柄
	 * @param sid  频道唯一标识符
	 * @param cid  频道名称
	 * @param 取消订阅结果            true：成功；     false：失败请看错误代码
	 */
	@SuppressWarnings("unchecked")
	public static boolean unsubscribe(Context context, String sid, String cid) {
		boolean ret = false;
		Vector<String> hosts = PsServerInfo.queryServerUrlV(context, sid);

		// Same flow as subscribe, with the unsubscribe path. A success sets state 0 instead of 1.
		if (hosts == null || hosts.size() == 0) {
			setErrorCode(PsServerInfo.getLastError());
			return ret;
		}
		String StData = PsAuthenService.getStData(context, "pushcontent.lps.lenovo.com", false);
		if (StData == null) {
			Log.e("PsChannelManagement", "Critical Error, ticket == null when unsubscribe");
			setErrorCode(PsAuthenService.getLastError());
			return ret;
		}

		if (StData.substring(0, 5).equals("USS-0")) { // 登录失败
			setErrorCode(StData.substring(5));
			return ret;
		}

		Integer statusCode = 0;
		Integer loop;
		for (loop = 0; loop < hosts.size(); ++loop) { // 有多个路由，准备多试几次

			// 取消订阅
			try {
				int timeOut = 30000; //
				// 通讯超时的时间(unit = ms)
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, timeOut);
				DefaultHttpClient client = new DefaultHttpClient(httpParams);

				String uri = hosts.get(loop) + "1.0/unsubscribe?";
				uri += "cid=" + cid;
				uri += "&" + "lpsst=" + StData;
				HttpGet get = new HttpGet(uri);
				HttpResponse httpResponse = client.execute(get);
				statusCode = httpResponse.getStatusLine().getStatusCode();
				client.getConnectionManager().shutdown();
				// 取消订阅成功
				if (statusCode == 200) {
					ContentValues contentvalues = new ContentValues();
					// 标记订阅状态
					String subscribe = "0"; // 没有订阅

					contentvalues.put("state", subscribe);
					context.getContentResolver().update(ContentManagerApi.URI_CHANNEL, contentvalues, "sid=? AND cid=? ", 
							new String[] { sid, cid });

					ret = true;
					break;
				} else if (statusCode == 401) {
					StData = PsAuthenService.getStData(context, "pushcontent.lps.lenovo.com", true);
					if (StData == null) {
						Log.e("PsChannelManagement", "Critical Error, ticket == null when unsubscribe");
						setErrorCode(PsAuthenService.getLastError());
						return ret;
					}

					if (StData.substring(0, 5).equals("USS-0")) { // 登录失败
						setErrorCode(StData.substring(5));
						return ret;
					} else {
						uri = hosts.get(loop) + "1.0/unsubscribe?";
						uri += "cid=" + cid;
						uri += "&" + "lpsst=" + StData;
						// 上一个连接已关闭，重试需新建
						client = new DefaultHttpClient(httpParams);
						get = new HttpGet(uri);
						httpResponse = client.execute(get);
						statusCode = httpResponse.getStatusLine().getStatusCode();
						client.getConnectionManager().shutdown();
						// 取消订阅成功
						if (statusCode == 200) {
							ContentValues contentvalues = new ContentValues();
							// 标记订阅状态
							String subscribe = "0"; // 没有订阅
							contentvalues.put("state", subscribe);
							context.getContentResolver().update(ContentManagerApi.URI_CHANNEL, contentvalues, "sid=? AND cid=? ", 
									new String[] { sid, cid });
							ret = true;
							break;

						}
					}
				}

				setErrorCode(statusCode.toString()); // 如果statusCode不为200
			} catch (Exception e) {
				if (e != null)
					Log.e("PsChannelManagement", String.valueOf(e.getMessage()));
				setErrorCode("-1");
			}
		}
		return ret;
	}

	/* 从服务器取得频道类别信息
	 * @param context 上下文句柄
	 * @param sid  频道唯一标识符
	 * @param Vector<ContentValues> 由 ChannelList.parseCatagory 解析服务器返回内容得到，失败时为null
	 */
	@SuppressWarnings("unchecked")
	public static Vector<ContentValues> queryCategory(Context context, String sid) {
		Vector<String> hosts = PsServerInfo.queryServerUrlV(context, sid);

		if (hosts == null || hosts.size() == 0) {
			setErrorCode(PsServerInfo.getLastError());
			return null;
		}

		// Same ticket and host flow as the other operations, but on success it returns the parsed
		// category list instead of updating the local table.
		String StData = PsAuthenService.getStData(context, "pushcontent.lps.lenovo.com", false);
		if (StData == null) {
			Log.e("PsChannelManagement", "Critical Error, ticket == null when queryCategory");
			setErrorCode(PsAuthenService.getLastError());
			return null;
		}

		// Here this prefix only records the code. The query still goes ahead with this ticket,
		// while subscribe and unsubscribe return at this point.
		if (StData.substring(0, 5).equals("USS-0")) {
			setErrorCode(StData.substring(5));
		}

		Integer statusCode = 0;
		Integer loop;
		for (loop = 0; loop < hosts.size(); ++loop) { // 有多个路由，准备多试几次
			// 发送查询命令给服务器端，查询用户订阅的频道类别信息
			try {
				int timeOut = 30000; //
				// 通讯超时的时间，unit = ms
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, timeOut);
				DefaultHttpClient client = new DefaultHttpClient(httpParams);

				String uri = hosts.get(loop) + "1.0/querycategory?";

				uri += "lpsst=" + StData;
				HttpGet get = new HttpGet(uri);
				HttpResponse httpResponse = client.execute(get);
				// The response body is read before the connection manager is shut down below.
				String str = EntityUtils.toString(httpResponse.getEntity());
				statusCode = httpResponse.getStatusLine().getStatusCode();
				client.getConnectionManager().shutdown();
				if (statusCode == 200) {
					// Parsing of the 200 body is passed to ChannelList.parseCatagory together with
					// sid.
					return ChannelList.parseCatagory(context, str, sid);
				} else if (statusCode == 401) {
					StData = PsAuthenService.getStData(context, "pushcontent.lps.lenovo.com", true);
					if (StData == null) {
						Log.e("PsChannelManagement", "Critical Error, ticket == null when queryCategory");
						setErrorCode(PsAuthenService.getLastError());
						return null;
					}

					if (StData.substring(0, 5).equals("USS-0")) {
						setErrorCode(StData.substring(5));
					}

					uri = hosts.get(loop) + "1.0/querycategory?";
					uri += "lpsst=" + StData;
					// 上一个连接已关闭，重试需新建
					client = new DefaultHttpClient(httpParams);
					get = new HttpGet(uri);
					httpResponse = client.execute(get);
					str = EntityUtils.toString(httpResponse.getEntity());
					statusCode = httpResponse.getStatusLine().getStatusCode();
					client.getConnectionManager().shutdown();
					if (statusCode == 200) {
						return ChannelList.parseCatagory(context, str, sid);
					}
				}
				setErrorCode(statusCode.toString()); // 如果statusCode不为200
			} catch (Exception e) {
				if (e != null)
					Log.e("PsChannelManagement", String.valueOf(e.getMessage()));
				setErrorCode("-1");
			}
		}
		// Returns null when every host failed. ErrCode then holds the last host's status or -1.
		return null;
	}
}
