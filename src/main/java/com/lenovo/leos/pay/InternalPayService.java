/*
 * Runs in-app purchase requests against a payment server on background threads and hands each
 * outcome, as a string, to an IPayObserver. createOrder and queryPayInfo each start a thread that
 * checks for a token from PsAuthenServiceL and picks an endpoint by whether the parameters mention
 * "packagename". That thread then calls sendcreateOrder or sendQueryPayInfo, and both first
 * register device details (GetclientInfo, then RegisterclientInfo) to obtain a client id before
 * sending a GET with the caller's parameters. Order replies are Base64-decoded and parsed as XML
 * into a map, while query replies are flattened into key=value text by parserRet. Every result or
 * error code reaches the observer through returnResult, which calls it on a further thread.
 */
package com.lenovo.leos.pay;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;
import android.util.Xml;

import com.lenovo.leos.push.PsAuthenServiceL;
import com.lenovo.leos.push.PsDeviceInfo;
import com.lenovo.leos.push.PsPushHttpRequest;
import com.lenovo.leos.push.PsPushHttpReturn;
import com.lenovo.leos.push.PsServerInfo;

import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * description：应用内购买
 */
public class InternalPayService {
	private static final String TAG = "PK_PAYMENT";
	/** 返回结果句柄 */
	private static IPayObserver resultInfo;
	/**
	 * Passed as the identifier to every PsAuthenServiceL.getStData call in this class.
	 */
	private static final String RID = "appstore.lps.lenovo.com";
	/**
	 * One HTTP client shared by every request from every worker thread.
	 */
	private static PsPushHttpRequest mRequest = new PsPushHttpRequest(true);
	/** Content-Type */
	private static final String CONTENTTYPE = "application/x-www-form-urlencoded";

	/**
	 * Endpoint paths such as "ams/3.0/apppay.do" are concatenated directly onto this base with no
	 * separator, so the looked-up URL must end in a slash.
	 */
	private static String getServiceUril(Context context) {
		return PsServerInfo.queryServerUrl(context, "rapp001");
	}

	/**
	 * 创建订单 创建订单号（创建应用内购买订单接口 ，apppay）
	 * 
	 * @param context
	 *            当前上下文句柄，
	 * @param paramString
	 *            订单参数
	 * @param resultInfo
	 *            结果回调
	 */
	public static void createOrder(Context context, String paramString,
			IPayObserver resultInfo) throws RemoteException {
		// Copied into finals so the anonymous Runnable can capture them. The method returns at
		// once, and the outcome arrives only through the observer.
		final Context context2 = context;
		final String payParams = paramString;
		final IPayObserver resultInfo2 = resultInfo;

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				Log.i(TAG, "start IInternalPayService.createOrder()");

				// The callback is also kept in the shared static field, but this call's results
				// go to its own observer.
				InternalPayService.resultInfo = resultInfo2;
				// This first lookup passes true, while the lookups that go into the URL pass
				// false. A null token means no request is made, and "LPW-0002" is delivered
				// instead.
				String stData = PsAuthenServiceL.getStData(context2, RID, true);
				if (stData != null) {

					String result = null;
					// A match anywhere in the parameter string counts. For example,
					// "packagename=x&price=1" selects appinternalpay.do, which also adds
					// input_charset=utf-8; any other string selects apppay.do.
					if (payParams.contains("packagename")) {
						result = sendcreateOrder(context2,
								 getServiceUril(context2)+"ams/3.0/appinternalpay.do?lang=" + PsDeviceInfo.getLanguage(context2) +
					"&lpsust=" + PsAuthenServiceL.getStData(context2, RID, false) + "&input_charset=utf-8",
					 context2, payParams);
					} else {
						result = sendcreateOrder(
								context2,
								getServiceUril(context2)
										+ "ams/3.0/apppay.do"
										+ "?lang="
										+ PsDeviceInfo.getLanguage(context2)
										+ "&lpsust="
										+ PsAuthenServiceL.getStData(context2,
												RID, false), context2,
								payParams);
					}
					Log.i(TAG, "InternalPay createOrder return: " + result);

					// A reply whose first three characters are "ams" (ignoring case) is handled
					// like no reply at all and yields "LPW-0001". Any other reply is treated as
					// Base64 text.
					if (result != null
							&& !"ams".equalsIgnoreCase(result.substring(0, 3))) {

						// Only a Flag element equal to "T" delivers the Body text. A different
						// flag, a missing flag or an empty map falls through to "LPW-0003".
						String result2 = parserBase64(result);
						HashMap map = parserXml(result2);

						if (map != null) {
							if ("T".equals(map.get("Flag"))) {
								returnResult(resultInfo2, map.get("Body").toString());
								// Returning here keeps the fallback code below from sending a
								// second callback for the same order.
								return;
							}
						}
						returnResult(resultInfo2, "LPW-0003");
					} else {
						returnResult(resultInfo2, "LPW-0001");
					}
				} else {
					returnResult(resultInfo2, "LPW-0002");
				}

			}

		});
		thread.start();

	}

	/**
	 * 获取支付结果接口,验证应用内购买订单接口，apppayverify
	 * 
	 * @param context
	 *            当前上下文句柄，
	 * @param paramString
	 *            查询参数
	 * @param resultInfo
	 *            结果回调
	 */
	public static void queryPayInfo(Context context, String paramString,
			IPayObserver resultInfo) throws RemoteException {
		final Context context2 = context;
		final String payParams = paramString;
		final IPayObserver resultInfo2 = resultInfo;
		
		Thread thread =  new Thread(new Runnable() {

			@Override
			public void run() {
				Log.i(TAG, "start IInternalPayService.queryPayInfo()");

				InternalPayService.resultInfo = resultInfo2;
				Log.i(TAG, "paramString=" + payParams);
				// Unlike createOrder, every token lookup here passes false.
				String stData = PsAuthenServiceL.getStData(context2, RID, false);
				if (stData != null) {

					String result = null;
					// Uses the same "packagename" test to choose between appinternalpayverify.do
					// and apppayverify.do. Neither URL carries input_charset.
					if (payParams.contains("packagename")) {
						result = sendQueryPayInfo(
								context2,
								getServiceUril(context2)
										+ "ams/3.0/appinternalpayverify.do"
										+ "?lang="
										+ PsDeviceInfo
												.getLanguage(context2)
										+ "&lpsust="
										+ PsAuthenServiceL.getStData(
												context2, RID, false),
								context2, payParams);
					} else {

						result = sendQueryPayInfo(context2,
								 getServiceUril(context2)+"ams/3.0/apppayverify.do?lang=" + PsDeviceInfo.getLanguage(context2) +
	"&lpsust=" + PsAuthenServiceL.getStData(context2, RID, false),
	 context2, payParams);
					}
					Log.i(TAG, "InternalPay queryPayInfo return: " + result);

					// parserRet never returns null, so null here means registration failed or the
					// request threw. Any other string, even an empty one, is passed straight
					// through.
					if (result != null) {
						returnResult(resultInfo2, result);

					} else {
						returnResult(resultInfo2, "LPW-0001");
					}
				} else {
					returnResult(resultInfo2, "LPW-0002");

				}

			}
		});
		thread.start();
	}

	/**
	 * 文本方式返回结果
	 */
	synchronized public static void returnResult(final String result) {
		returnResult(resultInfo, result);
	}

	/**
	 * Each result gets its own thread, so payResult never runs on the caller's thread, and two
	 * results may arrive in either order. Exceptions from the callback are logged and dropped. A
	 * null observer drops the result without any log beyond the entry line.
	 */
	private static void returnResult(final IPayObserver observer, final String result) {
		Log.i(TAG, "start IInternalPayService.returnResult()");
		if (observer != null) {
			new Thread() {
				@Override
				public void run() {
					try {
						observer.payResult(result);
					} catch (Exception e) {
						Log.e(TAG, e.toString());
					}
				}
			}.start();
		}
	}

	/**
	 * 获取registClient信息
	 * 
	 * @param context
	 * @return
	 */
	private static String GetclientInfo(Context context) {
		// 获取客户端参数
		StringBuffer clientInfos = new StringBuffer();
		// Builds a query string of device fields in a fixed order (dv, db, dm, l, os, ov, ol, r,
		// dit, di, cv, s), each UTF-8 URL-encoded. If any step throws, the pairs appended so far
		// are returned, so the later fields go missing.
		try {

			clientInfos.append("dv=").append(
					URLEncoder.encode(PsDeviceInfo.getDeviceVendor(context),
							"UTF-8"));
			clientInfos.append("&");
			clientInfos.append("db=").append(
					URLEncoder.encode(PsDeviceInfo.getDeviceBrand(context),
							"UTF-8"));
			clientInfos.append("&");
			clientInfos.append("dm=").append(
					URLEncoder.encode(PsDeviceInfo.getDeviceModel(context),
							"UTF-8"));
			clientInfos.append("&");
			clientInfos.append("l=").append(
					URLEncoder.encode(PsDeviceInfo.getLanguage(context),
							"UTF-8"));
			clientInfos.append("&");
			clientInfos.append("os=").append(
					URLEncoder.encode(PsDeviceInfo.getOsName(context), "UTF-8"));
			clientInfos.append("&");
			clientInfos.append("ov=").append(
					URLEncoder.encode(PsDeviceInfo.getOsVersion(context),
							"UTF-8"));
			clientInfos.append("&");
			clientInfos.append("ol=").append(
					URLEncoder.encode(PsDeviceInfo.getOsSdkVersion(context),
							"UTF-8"));
			clientInfos.append("&");
			clientInfos.append("r=").append(
					URLEncoder.encode(PsDeviceInfo.getResolution(context),
							"UTF-8"));
			clientInfos.append("&");
			clientInfos.append("dit=").append(
					URLEncoder.encode(PsDeviceInfo.getDeviceidType(context),
							"UTF-8"));
			clientInfos.append("&");
			clientInfos.append("di=").append(
					URLEncoder.encode(PsDeviceInfo.getDeviceId(context),
							"UTF-8"));
			clientInfos.append("&");
			clientInfos.append("cv=").append(
					URLEncoder.encode(PsDeviceInfo.getAppstoreVersion(context),
							"UTF-8"));

			clientInfos.append("&");
			clientInfos.append("s=").append(
					URLEncoder.encode(PsDeviceInfo.getSource(context), "UTF-8"));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return clientInfos.toString();
	}

	/**
	 * 注册客户端信息
	 * 
	 * @param context
	 * @param sendclientInfo
	 * @return 客户端ID 或 error
	 */
	private static String RegisterclientInfo(Context context,
			String sendclientInfo) {
		Log.i(TAG, "sendclientInfo=" + sendclientInfo);
		// "error" is the failure value. It is returned when the status is not 200, when the JSON
		// has a non-null "error", or when anything throws, and callers compare against it ignoring
		// case. For example, the body {"clientid":"abc"} yields "abc".
		String clientid = "error";
		try {
			String getUrl = PsServerInfo.queryServerUrl(context, "rapp001")
					+ "ams/3.0/registclientinfo.do?" + sendclientInfo;

			// Registration runs afresh for every order or query, so each operation makes two GET
			// requests.
			PsPushHttpReturn pphr = mRequest.executeHttpGet(context, getUrl);
			if (pphr.code == 200) {
				JSONObject jsonObj = new JSONObject(pphr.body);
				if (jsonObj.isNull("error")) {
					clientid = jsonObj.getString("clientid");
				} else {
					clientid = "error";
				}
			}

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return clientid;

	}

	/**
	 * 创建订单
	 * 
	 * @param context
	 *            上下文
	 * @param operUrl
	 *            当前操作的服务器连接
	 * @param context2
	 *            上下文
	 * @param Params
	 *            参数
	 * @return 返回的报文
	 */
	private static String sendcreateOrder(Context context, String operUrl,
			Context context2, String Params) {
		PsPushHttpReturn pphr = null;
		String xmlStr = null;
		try {
			// 获取客户端ID
			String clientInfo = GetclientInfo(context);
			String clientid = RegisterclientInfo(context, clientInfo);

			if (!"error".equalsIgnoreCase(clientid)) {

				// operUrl already holds "?lang=...", so "&" joins the rest correctly. Params is
				// appended without encoding and must already be a valid query fragment such as
				// "a=1&b=2".
				String getUrl = operUrl + "&" + Params + "&clientid="
						+ clientid;
				pphr = mRequest.executeHttpGet(context, getUrl);
				// The body is returned unparsed; createOrder does the Base64 decoding and the XML
				// parsing.
				xmlStr = pphr.body;
			}

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return xmlStr;
	}

	/**
	 * 获取支付结果方法
	 * 
	 * @param context
	 *            上下文
	 * @param operUrl
	 *            当前操作的服务器连接
	 * @param context2
	 *            上下文
	 * @param Params
	 *            参数
	 * @return 返回的报文
	 */
	private static String sendQueryPayInfo(Context context, String operUrl,
			Context context2, String Params) {
		PsPushHttpReturn pphr = null;
		String xmlStr = null;
		try {
			// 获取客户端ID
			String clientInfo = GetclientInfo(context);
			String clientid = RegisterclientInfo(context, clientInfo);
			if (!"error".equalsIgnoreCase(clientid)) {

				String getUrl = operUrl + "&" + Params + "&clientid="
						+ clientid;
				pphr = mRequest.executeHttpGet(context, getUrl);
				Log.i(TAG, "InternalPay queryPayInfo return XML: " + pphr.body);
				// The body is logged first, then the XML is read from the response's reader.
				xmlStr = parserRet(pphr.reader);
			}

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return xmlStr;
	}

	/**
	 * 解析支付返回报文reader
	 * 
	 * @param reader
	 *            返回给xml报文
	 * @return
	 */
	public static String parserRet(Reader reader) {
		// Each start tag appends "name=text&" via nextText, which leaves the parser on that
		// element's end tag. The END_TAG branch therefore only sees end tags that nextText did not
		// consume, and the first of these trims the trailing "&" and returns. For "<a>1</a>" the
		// loop instead reaches END_DOCUMENT and returns "a=1&". On an exception, whatever was
		// gathered so far is returned.
		StringBuffer retStr = new StringBuffer();
		XmlPullParser pullParser = null;
		try {

			pullParser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
			pullParser.setInput(reader); // 设置输入流
			int eventType = pullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String tag = pullParser.getName();

					retStr.append(tag + "=").append(pullParser.nextText() + "&");

					break;
				case XmlPullParser.END_TAG:
					if (retStr.length() > 0) {
						retStr.deleteCharAt(retStr.length() - 1);
						return retStr.toString();
					}

					break;
				}
				eventType = pullParser.next();
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return retStr.toString();
	}

	/**
	 * 解析返回报文(XML)
	 * 
	 * @param result
	 * @return
	 */
	public static HashMap parserXml(String result) {
		// Captures only Flag, ResultCode, Body, Detail and Sign, at any depth. A repeated tag
		// overwrites the earlier value. Parse errors return the entries read so far, so the result
		// is never null.
		HashMap pay_result = new HashMap();
		XmlPullParser xmlPullParser = null;
		try {

			StringReader stringReader = new StringReader(result);
			xmlPullParser = Xml.newPullParser();
			xmlPullParser.setInput(stringReader);
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("Flag".equals(xmlPullParser.getName())
							|| "ResultCode".equals(xmlPullParser.getName())
							|| "Body".equals(xmlPullParser.getName())
							|| "Detail".equals(xmlPullParser.getName())
							|| "Sign".equals(xmlPullParser.getName())) {
						pay_result.put(xmlPullParser.getName(),
								xmlPullParser.nextText());
					}

					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return pay_result;

	}

	/**
	 * 返回解析base64后的字符串
	 * 
	 * @param result
	 * @return
	 */
	public static String parserBase64(String result) {
		String decodeBase64 = null;
		try {
			// The decoded bytes become a String in the platform's default charset. Null is
			// returned only if encoding as UTF-8 throws.
			decodeBase64 = new String(Base64.decode(result.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e1) {
			Log.e(TAG, e1.toString());
		}
		return decodeBase64;
	}

}
