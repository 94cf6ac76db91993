/*
 * Binds and unbinds a Sina Weibo account and keeps its token fields in TVUserData under the
 * "Weibo" section. bindWeibo and unbindWeibo each run on a new thread and report through
 * OnAuthenListener, passing a token, an empty string or one of the error tags. checkBind fetches
 * the account record from the server, parses it with parseXML and either overwrites or clears the
 * local copy. Getters are public, while writes go only through the two save helpers and
 * clearWeiboData.
 */
package com.lenovo.tvcustom.weibo;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.lenovo.leos.weibo.WeiboAuthenServiceL;
import com.lenovo.tvcustom.data.TVUserData;
import com.lenovo.tvcustom.utils.CommUtils;
import com.sven.auth.AccessToken;
import com.sven.auth.TimeSyncBase;
import com.sven.auth.Weibo;
import com.sven.auth.WeiboException;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class WeiboService {
	
	/**
	 * Copied from Weibo at class load; every server call passes CONSUMER_KEY through
	 * TimeSyncBase.process.
	 */
	public static String CONSUMER_KEY = Weibo.CONSUMER_KEY;
	public static String CONSUMER_SECRET = Weibo.CONSUMER_SECRET;
	
	public static final String WEIBOTAG = "WeiboService";
	
	/**
	 * Sent as the listener's tag on failure; on success the tag holds the token for bind or "" for
	 * unbind.
	 */
	public static final String NETWORK_ERROR = "NETWORK_ERROR";
	public static final String USERNAME_PASSWORD_ERROR = "USERNAME_PASSWORD_ERROR";
	public static final String UNKNOWN_ERROR = "UNKNOWN_ERROR";
	
	public static String getWeiboUserName(Context CTX)
	{
		return TVUserData.getValue(CTX, "Weibo", "UserName");
	}
	
	public static String getWeiboLocalToken(Context CTX) {
		return TVUserData.getValue(CTX, "Weibo", "AccessToken");
	}
	
	public static String getWeiboTokenSecret(Context CTX) {
		return TVUserData.getValue(CTX, "Weibo", "TokenSecret");
	}
	
	public static String getWeiboThirdSiteName(Context CTX) {
		return TVUserData.getValue(CTX, "Weibo", "ThirdSiteName");
	}
	
	public static String getWeiboUIDIn3rd(Context CTX) {
		return TVUserData.getValue(CTX, "Weibo", "UIDIn3rd");
	}
	
	public static String getWeiboScreenName(Context CTX) {
		return TVUserData.getValue(CTX, "Weibo", "ScreenName");
	}

	private static void setWeiboUserName(Context CTX, String str)
	{
		TVUserData.setValue(CTX, "Weibo", "UserName", str);
	}
	
	private static void setWeiboLocalToken(Context CTX, String str) {
		TVUserData.setValue(CTX, "Weibo", "AccessToken", str);
	}
	
	private static void setWeiboThirdSiteName(Context CTX, String str) {
		TVUserData.setValue(CTX, "Weibo", "ThirdSiteName", str);
	}
	
	private static void setWeiboTokenSecret(Context CTX, String str) {
		TVUserData.setValue(CTX, "Weibo", "TokenSecret", str);
	}
	
	private static void setWeiboUIDIn3rd(Context CTX, String str) {
		TVUserData.setValue(CTX, "Weibo", "UIDIn3rd", str);
	}
	
	private static void setWeiboScreenName(Context CTX, String str) {
		TVUserData.setValue(CTX, "Weibo", "ScreenName", str);
	}
	
	/**
	 * Stores the result of a credential login: the typed username, the token fields and a fixed
	 * site of "sina"; a null screen name is saved as "".
	 */
	private static void saveWeiboData1(Context csx, String username, AccessToken authToken)
	{
		setWeiboUserName(csx, username);
		setWeiboLocalToken(csx, authToken.getToken());
		setWeiboTokenSecret(csx, authToken.getTokenSecret());
		setWeiboUIDIn3rd(csx, authToken.getUserId());
		if(authToken.getScreenName() == null)
			setWeiboScreenName(csx, "");
		else
			setWeiboScreenName(csx, authToken.getScreenName());
		setWeiboThirdSiteName(csx, "sina");
	}
	
	/**
	 * Stores a record read from the server, which carries no username, so the username is blanked.
	 */
	private static void saveWeiboData2(Context csx, WeiboAccountInfo awi) {
		setWeiboUserName(csx, ""); // can't get the user name
		setWeiboLocalToken(csx, awi.accesstoken);
		setWeiboTokenSecret(csx, awi.tokensecret);
		setWeiboUIDIn3rd(csx, awi.uidin3rd);
		setWeiboScreenName(csx, awi.screenname);
		setWeiboThirdSiteName(csx, awi.thirdsitename);
	}
	
	/**
	 * Blanks all six keys; checkBind and unbindWeibo use it to mark the account as not bound
	 * locally.
	 */
	public static void clearWeiboData(Context csx)
	{
		setWeiboUserName(csx, "");
		setWeiboLocalToken(csx, "");
		setWeiboTokenSecret(csx, "");
		setWeiboUIDIn3rd(csx, "");
		setWeiboScreenName(csx, "");
		setWeiboThirdSiteName(csx, "");
	}
	
	/** 
	 *  callback result false -- authen failed
	 *                  true  -- authen success  */
	public interface OnAuthenListener {
		public void onFinished(boolean result, String tag);
	}
	
	/**
	 * Returns at once; the listener is called from the worker thread, so callers that touch views
	 * must switch to the UI thread.
	 */
	public static void bindWeibo( final Context mContext, final String mUsername, 
			final String mPassword, final OnAuthenListener fcallback)
	{
		new Thread() {
    		public void run() {
    			try {
    				// With no network the login is not attempted and NETWORK_ERROR is reported.
    				if(!CommUtils.checkNetwork(mContext)) {
    					Log.i(WEIBOTAG, "bindWeibo(): Network is null or unavailable");
    					fcallback.onFinished(false, NETWORK_ERROR);
    				}else { 
    					// A null token object or an empty token string is treated as wrong
    					// credentials rather than as a network fault.
    					AccessToken accessToken = new Weibo().getXAuthAccessToken(mUsername, mPassword, "client_auth");
	    				if(accessToken == null) {
	    					Log.i(WEIBOTAG, "bindWeibo(): AccessToken is null.");
	    					fcallback.onFinished(false, USERNAME_PASSWORD_ERROR);
	    				}else {
	    					if(accessToken.getToken() == null || accessToken.getToken().equals("")) {
	    						Log.i(WEIBOTAG, "bindWeibo(): The token in AccessToken is null.");
		    					fcallback.onFinished(false, USERNAME_PASSWORD_ERROR);
	    					}else {
	    						Log.i(WEIBOTAG, "bindWeibo(): Get AccessToken successfull from Sina");
				
			    				saveWeiboData1(mContext, mUsername, accessToken);
	    						// The token is saved locally first and then sent to the server;
	    						// the return of setWeiboTokenToServer is not checked, so success
	    						// is reported either way.
	    						WeiboAuthenServiceL.setWeiboTokenToServer(mContext, accessToken.getToken(), accessToken.getTokenSecret(), accessToken.getUserId(), "sina", TimeSyncBase.process(CONSUMER_KEY));
	    						fcallback.onFinished(true, accessToken.getToken());
			    			}
	    				}
    				}
    			}catch(WeiboException e) {
    				Log.i(WEIBOTAG, "" + e.getStatusCode());
    				Log.i(WEIBOTAG, e.toString());
    				// Status mapping, e.g. 403 or 404 gives USERNAME_PASSWORD_ERROR, -1 gives
    				// NETWORK_ERROR, 500 gives UNKNOWN_ERROR.
    				if(e.getStatusCode() == 401 ||
    				   e.getStatusCode() == 403 ) {
    					fcallback.onFinished(false, USERNAME_PASSWORD_ERROR); 
    				}else if(e.getStatusCode() == -1) {
    	            	fcallback.onFinished(false, NETWORK_ERROR);
    				}else if(e.getStatusCode() >= 400 && e.getStatusCode() <= 499) {
    					fcallback.onFinished(false, USERNAME_PASSWORD_ERROR);
    				}else {
    					fcallback.onFinished(false, UNKNOWN_ERROR); 
    				}
    			}
    		}
    	}.start();
	}
	
	public static void unbindWeibo(final Context mContext, final OnAuthenListener fcallback) 
	{
		new Thread() {
    		public void run() {
    			// Local data is cleared only when the server confirms; any server failure is
    			// reported as NETWORK_ERROR.
    			if(WeiboAuthenServiceL.unbindWeibo(mContext, TimeSyncBase.process(CONSUMER_KEY))) {
    				Log.i(WEIBOTAG, "unbindWeibo: success");
    				clearWeiboData(mContext);
    				fcallback.onFinished(true, "");
    			}else{
    				Log.i(WEIBOTAG, "unbindWeibo: failed");
    				fcallback.onFinished(false, NETWORK_ERROR);
    			}
    		}
    	}.start();
	}
	
	/**
	 * Runs on the caller's thread. A "-1" reply leaves local data untouched, an unparsable reply
	 * or one with an empty access token clears it, and anything else replaces it with the server's
	 * record.
	 */
	public static void checkBind(Context CTX) {
		
		String result = WeiboAuthenServiceL.getWeiboTokenFromServer(CTX, TimeSyncBase.process(CONSUMER_KEY));
		if(result.equals("-1")) {
			Log.i(WEIBOTAG, "checkBind(): get weibo data error");
		}else {
			WeiboAccountInfo awi = new WeiboAccountInfo();
			if((awi=parseXML(result)) == null){
				Log.i(WEIBOTAG, "checkBind(): parse weibo data exception");
				clearWeiboData(CTX);
			}else {
				if(awi.accesstoken.equals("")) {
					Log.i(WEIBOTAG, "checkBind(): lenovo server have no weibo data");
					clearWeiboData(CTX);
				}else {
					Log.i(WEIBOTAG, "checkBind(): get weibo data successful from lenovo server");
					saveWeiboData2(CTX, awi);
				}
			}
		}
	}
	
	
	/**
	 * Walks the pull events and reads the text of five known tags wherever they appear, ignoring
	 * nesting and unknown tags; a repeated tag keeps its last value, and any exception yields
	 * null.
	 */
	public static WeiboAccountInfo parseXML(String XMLString) {
		WeiboAccountInfo awi = new WeiboAccountInfo();
		StringReader strreader = new StringReader(XMLString);
	    XmlPullParser parser = Xml.newPullParser();
	    try {
	        parser.setInput(strreader);
	        int eventType = parser.getEventType();
	        while (eventType != XmlPullParser.END_DOCUMENT) 
	        {
	            switch (eventType) {
		            case XmlPullParser.START_TAG:
		                String strnode = parser.getName();
		                if(strnode.equals("thirdsitename")) {
		                	// nextText moves the parser to the matching end tag, so the following
		                	// next() resumes after this element.
		                	String temp = parser.nextText();
		                	awi.thirdsitename = temp==null ? "" : temp;
		                }else if(strnode.equals("accesstoken")) {
		                	String temp = parser.nextText();
		                	awi.accesstoken = temp==null ? "" : temp;
		                }else if(strnode.equals("tokensecret")){
		                	String temp = parser.nextText();
		                	awi.tokensecret = temp==null ? "" : temp;
		                }else if(strnode.equals("screenname")){
		                	String temp = parser.nextText();
		                	awi.screenname = temp==null ? "" : temp;
		                }else if(strnode.equals("uidin3rd")){
		                	String temp = parser.nextText();
		                	awi.uidin3rd = temp==null ? "" : temp;
		                }
		                break;
	            }
	            eventType = parser.next();
	        }
	    }catch(Exception e) {
	    	Log.i(WEIBOTAG, e.toString());
			awi = null;
	    }
	    return awi;
	}
}
