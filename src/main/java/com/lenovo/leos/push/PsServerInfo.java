/*
 * Resolves the server address for a service id. A stored alias may replace the id first.
 * queryServerUrl then tries a cached address that is still within its TTL, next asks a lookup host
 * over HTTP GET with up to three attempts, and finally falls back to a configured address. A
 * lookup that returns both an Address and a TTL is cached by parseServerUrl. queryServerUrlV
 * returns every Address element instead and neither reads nor writes that cache. The status code
 * of the latest lookup attempt is kept in static state for getLastError.
 */
package com.lenovo.leos.push;

import android.content.Context;
import android.text.format.Time;

import java.io.Reader;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PsServerInfo {
	
	/**
	 * Holds the status code of the latest lookup attempt as text, shared by both query methods and
	 * all callers. It is null until the first attempt and is left unchanged on a cache hit or when
	 * there is no device id.
	 */
	private static String mErrorCode = null;	
	/**
	 * A single request helper shared by every static call; its constructor argument has no effect
	 * in the shown code.
	 */
	private static PsPushHttpRequest mRequest = new PsPushHttpRequest(false);
	
	public PsServerInfo() {
	}
	
	public static String queryServerUrl(Context context, String strRealmid) {
		//SystemConfValue
		String strRealmData = PsPushUserData.getValue(context, 
				PsPushUserData.SID_DATA, strRealmid);
		// An entry under SID_DATA keyed by the given id replaces that id. Every later cache key,
		// query and fallback uses the replacement.
		if (strRealmData != null) {
			strRealmid = strRealmData;
		}
		//Cache
		try {
			String strUrl = PsPushUserData.getValue(context, 
					PsPushUserData.SID_URL, strRealmid + "url");
			if (strUrl != null) {
				String strTime = PsPushUserData.getValue(context, 
					PsPushUserData.SID_URL, strRealmid + "time");
				String strSecs = PsPushUserData.getValue(context, 
					PsPushUserData.SID_URL, strRealmid + "ttl");
				// The cached address expires 60 s before its TTL ends. For example, with stored
				// time 1000 and TTL 3600 the limit is 4540, and the URL is returned only while the
				// current epoch second is below 4540. A missing time or TTL makes Long.valueOf
				// throw, and the catch falls through to the live lookup.
				long lTime = Long.valueOf(strTime);
				long lSecs = Long.valueOf(strSecs);
				lTime += (lSecs - 60);
				Time time = new Time();
				time.setToNow();
				if (time.toMillis(false) / 1000 < lTime) {
					return strUrl;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//LDS
		String strDid = PsDeviceInfo.getDeviceId(context);
		// Without a device id no lookup is attempted, and the configured address is returned
		// directly, possibly null.
		if (strDid != null) {
			String strHost = PsPushUserData.getValue(context, 
				PsPushUserData.SID_DATA, "lds");
			// The query is built from the stored "lds" host, a fixed path, the sid, the device-id
			// type and the device id. pid and uid are appended only when their stored user names
			// are non-empty.
			String strUrl = strHost + "addr/1.0/query?";
			strUrl += "sid=" + strRealmid;
			strUrl += "&didt=" + PsDeviceInfo.getDeviceidType(context);
			strUrl += "&did=" + PsDeviceInfo.getDeviceId(context);
			String strPuid = PsPushUserData.getValue(context, 
				PsPushUserData.SID_PUSS, PsPushUserData.CONF_USSUSERNAME);
			if (strPuid != null && strPuid.length() != 0) {
				strUrl += "&pid=" + strPuid;
			}
			String strLuid = PsPushUserData.getValue(context, 
				PsPushUserData.SID_LUSS, PsPushUserData.CONF_USSUSERNAME);
			if (strLuid != null && strLuid.length() != 0) {
				strUrl += "&uid=" + strLuid;
			}
			/** Do Query */
			PsPushHttpReturn ret = null;
			// Up to three attempts are made, and only status 200 counts as success. A failed first
			// attempt is followed by a 1 s sleep, the second by 2 s, and the third by none. An
			// interrupt ends a sleep early and is otherwise ignored.
			for (int j = 0; j < 3; j++) {
				ret = mRequest.executeHttpGet(context, strUrl);
				mErrorCode = String.valueOf(ret.code);
				if (ret.code == 200) {
					// A 200 reply whose XML lacks an Address still falls back to the configured
					// address inside parseServerUrl.
					return parseServerUrl(context, ret.reader, strRealmid);
				} else {
					if (j != 2) {
						try { 
							Thread.sleep(1000 * (j + 1)); 
						} catch (InterruptedException e) { 
						}
					}
				}
			}
			//ConfData
			return PsPushUserData.getValue(context, 
					PsPushUserData.SID_URLDATA, strRealmid);
		} else {
			//ConfData
			String strUrl = PsPushUserData.getValue(context, 
				PsPushUserData.SID_URLDATA, strRealmid);
			return strUrl;
		}
	}

	/**
	 * Scans every start tag. When Address or TTL appears more than once, the last one wins. The
	 * cache is written only when both are found, with the time in epoch seconds to match the
	 * expiry check in queryServerUrl. If no Address was read, the configured address for strSID is
	 * returned.
	 */
	private static String parseServerUrl(Context context,
			Reader reader, String strSID) {
		String strUrl = null;
		String strTtl = null;
        //解析结果
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(reader);
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                	// Tag names are compared case-insensitively, so "address" and "ADDRESS" both
                	// match.
                	if (xpp.getName().equalsIgnoreCase("Address")) {
                		strUrl = xpp.nextText();
                	} else if (xpp.getName().equalsIgnoreCase("TTL")) {
                		strTtl = xpp.nextText();
                	}
                }
                eventType = xpp.next();
            }
            if ((strUrl != null) && (strTtl != null)) {
            	Time time = new Time();
            	time.setToNow();
        		PsPushUserData.setValue(context, 
        			PsPushUserData.SID_URL, strSID + "url", strUrl);
        		PsPushUserData.setValue(context, 
        			PsPushUserData.SID_URL, strSID + "ttl", strTtl);
    			PsPushUserData.setValue(context, 
    			    	PsPushUserData.SID_URL, strSID + "time", 
    			    	String.valueOf(time.toMillis(false) / 1000));
            }
        } catch (Exception e1) {
        	e1.printStackTrace();
        }
        if (strUrl == null) {
            //ConfData
        	strUrl = 
        		PsPushUserData.getValue(context, PsPushUserData.SID_URLDATA, strSID);
        }
		return strUrl;
	}

	/**
	 * Follows the same alias, device-id and retry steps as queryServerUrl but skips the cache. It
	 * returns either null or a non-empty Vector.
	 */
	public static Vector<String> queryServerUrlV(Context context, String strRealmid) {
		//SystemConfValue
		String strRealmData = PsPushUserData.getValue(context, 
				PsPushUserData.SID_DATA, strRealmid);
		if (strRealmData != null) {
			strRealmid = strRealmData;
		}
		//LDS
		String strDid = PsDeviceInfo.getDeviceId(context);
		if (strDid != null) {
			String strHost = PsPushUserData.getValue(context, 
				PsPushUserData.SID_DATA, "lds");
			String strUrl = strHost + "addr/1.0/query?";
			strUrl += "sid=" + strRealmid;
			strUrl += "&didt=" + PsDeviceInfo.getDeviceidType(context);
			strUrl += "&did=" + PsDeviceInfo.getDeviceId(context);
			String strPuid = PsPushUserData.getValue(context, 
				PsPushUserData.SID_PUSS, PsPushUserData.CONF_USSUSERNAME);
			if (strPuid != null && strPuid.length() != 0) {
				strUrl += "&pid=" + strPuid;
			}
			String strLuid = PsPushUserData.getValue(context, 
				PsPushUserData.SID_LUSS, PsPushUserData.CONF_USSUSERNAME);
			if (strLuid != null && strLuid.length() != 0) {
				strUrl += "&uid=" + strLuid;
			}
			/** Do Query */
			PsPushHttpReturn ret = null;
			for (int j = 0; j < 3; j++) {
				ret = mRequest.executeHttpGet(context, strUrl);
				mErrorCode = String.valueOf(ret.code);
				if (ret.code == 200) {
					return parseServerUrlV(context, ret.reader, strRealmid);
				} else {
					if (j != 2) {
						try { 
							Thread.sleep(1000 * (j + 1)); 
						} catch (InterruptedException e) { 
						}
					}
				}
			}
			//ConfData
			String strUrl2 = PsPushUserData.getValue(context, 
					PsPushUserData.SID_URLDATA, strRealmid);
			// The fallback wraps the single configured address in a one-element Vector, or returns
			// null when none is stored.
			if (strUrl2 == null) {
				return null;
			} else {
				Vector<String> v = new Vector<String>();
				v.add(strUrl2);				
				return v;
			}
		} else {
			//ConfData
			String strUrl = PsPushUserData.getValue(context, 
				PsPushUserData.SID_URLDATA, strRealmid);
			if (strUrl == null) {
				return null;
			} else {
				Vector<String> v = new Vector<String>();
				v.add(strUrl);
				return v;			
			}
		}
	}

	/**
	 * Collects every Address element in document order. TTL is ignored and nothing is cached. If
	 * parsing throws partway, the addresses already collected are kept. Only an empty result falls
	 * back to the configured address, or to null when none is stored.
	 */
	private static Vector<String> parseServerUrlV(Context context,
			Reader reader, String strSID) {
		Vector<String> v = new Vector<String>();
        //解析结果
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(reader);
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                	if (xpp.getName().equalsIgnoreCase("Address")) {
                		v.add(xpp.nextText());
                	}
                }
                eventType = xpp.next();
            }
        } catch (Exception e1) {
        	e1.printStackTrace();
        }
        if (v.isEmpty()) {
            //ConfData
        	String strUrl = 
        		PsPushUserData.getValue(context, PsPushUserData.SID_URLDATA, strSID);
            if (strUrl == null) {
            	v = null;
            } else {
            	v.add(strUrl);
            }
        }
		return v;
	}

	/**
	 * Returns the status text of the most recent lookup attempt from either query method, or null
	 * if no attempt has run.
	 */
	public static String getLastError() {
		return mErrorCode;
	}
}
