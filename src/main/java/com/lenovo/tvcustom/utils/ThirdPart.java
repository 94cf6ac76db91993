/*
 * Resolves a Lenovo account name from a session token and realm by calling the "uss" server over
 * HTTP on a new background thread. The response body is XML: on success the Username element is
 * read, on a 4xx status the Code element is read instead. The outcome is passed to
 * OnAuthenListener on that background thread, never on the calling thread.
 */
package com.lenovo.tvcustom.utils;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.lenovo.leos.push.PsPushHttpRequest;
import com.lenovo.leos.push.PsPushHttpReturn;
import com.lenovo.leos.push.PsServerInfo;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class ThirdPart {
	private static final String CONTENTTYPE = "application/x-www-form-urlencoded";
	/**
	 * One request object, created once, is shared by every background thread started below.
	 */
	private static PsPushHttpRequest mRequest = new PsPushHttpRequest(true);

	public interface OnAuthenListener {
		/**
		 * On success errorCode carries the account name; on failure it carries a server error code
		 * or the HTTP status as text.
		 */
		public void onFinished(boolean success, String errorCode);
	}

	public static void getLenovoAccount(final Context mContext, final String mSt, final String mRid, final OnAuthenListener callback) {
		new Thread() {

			@Override
			public void run() {
				String urlRequest = PsServerInfo.queryServerUrl(mContext, "uss");

				// Token and realm are appended without URL encoding.
				urlRequest += "interserver/authen/1.2/getaccountid" + "?lpsust=" + mSt + "&realm=" + mRid;

				try {

					PsPushHttpReturn pphr = mRequest.executeHttpGet(mContext, urlRequest);

					if (pphr.code == 200) {
						String accoutId = getAccountFromXML(pphr.body);
						callback.onFinished(true, accoutId);
					} else if (pphr.code / 100 == 4) {
						String errorCode = getErrorFromXML(pphr.body);
						if ("USS-0540".equals(errorCode)) {
							callback.onFinished(false, "USS-0540");
						} else if ("USS-0121".equals(errorCode)) {
							callback.onFinished(false, "USS-0121");
						} else {
							callback.onFinished(false, errorCode != null ? errorCode : "" + pphr.code);
						}
					} else if (pphr.code == -1) {
						// A code of -1 is reported as the fixed string "USS-0-1".
						callback.onFinished(false, "USS-0-1");
					} else {
						callback.onFinished(false, "" + pphr.code);
					}

				} catch (Exception e) {
					// Exceptions, including those thrown by the callback, are only logged, and the
					// callback is not called for them.
					Log.i("getLenovoAccount", e.toString());
				}
			}
		}.start();

	}

	/**
	 * Returns the text of the first Username start tag, or null when none appears or parsing
	 * fails.
	 */
	private static String getAccountFromXML(String httpRet) {
		StringReader in = new StringReader(httpRet);
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(in);

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;

					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if (name.equals("Username")) {
							return parser.nextText();
						}
						break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Same scan as getAccountFromXML but for the first Code element; null lets the caller fall
	 * back to the HTTP status.
	 */
	private static String getErrorFromXML(String httpRet) {
		StringReader in = new StringReader(httpRet);
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(in);

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;

					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if (name.equals("Code")) {
							return parser.nextText();
						}
						break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
