/*
 * Wraps account requests to PsUserServerRequestL and keeps a TGT and per-app ST tokens, with their
 * ttl and fetch time, in the persisted user store of PsPushUserData. Server answers are either an
 * error code beginning with "USS" or colon-separated fields starting "token:ttl". loginUser checks
 * its input, fetches a TGT, replaces the whole store with token, credentials and logon flag, then
 * refreshes two STs and broadcasts status 2. getTgtData and getStData reuse a cached token until
 * one hour before it expires, otherwise request a new one, log in again with the stored
 * credentials on "USS-0120", and rewrite the cache. logout empties the store, marks the user
 * logged off and broadcasts status 1.
 */
package com.lenovo.leos.push;

import android.content.Context;
import android.content.Intent;
import android.text.format.Time;
import android.util.Log;

public class PsUserServerToolkitL {
    /**
     * Log tag; every Log.i here also needs PsLogUtil.getDebugLevel above 0.
     */
    private final static String TAG = "RK_PUSHSDK";

    /**
     * Values stored under "AccountType"; loginUser picks the email one when the user name contains
     * "@".
     */
    private static final String ACCOUNT_MSISDN = "msisdn";
    private static final String ACCOUNT_EMAIL = "email";
    
	public static int registerAccount(Context context, String username,
			String password, String certificate, String clientIP) {
		// Passes the arguments through and returns the request's int result unchanged.
		return PsUserServerRequestL.registerAccount(context, username, password,
				certificate, clientIP);
	}

    public static int getVerifyInfo(Context context, String msisdn, String language) {
    	return PsUserServerRequestL.getVerifyInfo(context, msisdn, language);
    }
    
    /**
     * Returns the USS error code when login fails, otherwise the ST for appkey from getStData
     * rather than the TGT that loginUser returned.
     */
    public static String loginUserST(Context context, String appkey, String UserName,
                String Password, PsDeviceMacAddrInterface in) {
        // Stored in a static field before login, so the latest caller's value is shared by all
        // callers.
        inter=in;

        String LoginResult=loginUser(context,UserName,Password);

        // Only the first three characters decide the case: "USS" in any letter case marks an error
        // code, anything else is a token.
        String tokeninfo=LoginResult.substring(0,3);

        if(!tokeninfo.equalsIgnoreCase("USS"))
            LoginResult=getStData(context,appkey);

            return LoginResult;

    }

    
    public static String loginUser(Context context, String UserName,
                String Password) {
        // Overwritten by the request unless a validation check returns first.
        String TGT_data="USS-0200";      
        
        String UserString = UserName;

        // The name is checked before the password, so with both empty the result is "USS-0103".
        if(UserString == null || UserString.equalsIgnoreCase("")) {
            return "USS-0103";
        }
        
        if(Password == null || Password.equalsIgnoreCase("")) {
            return "USS-0101";
        }

        TGT_data=PsUserServerRequestL.getTgtData(context, UserString, Password);
        
        String succesful=TGT_data.substring(0,3);
        if(succesful.equalsIgnoreCase("USS"))
            return TGT_data;

        // del all cache data
        PsPushUserData.delAllValue(context,"LenovoUser");
        
        Time t = new Time();
        t.setToNow();

        // For a response "abc:7200", res[0] is the token "abc" and res[1] the ttl "7200".
        String[] res = TGT_data.split(":");
        if(res[0]!=null&&res[1]!=null)
        {
            PsPushUserData.setValue(context,"LenovoUser","TgtData",res[0]);
            PsPushUserData.setValue(context,"LenovoUser","TgtDatattl",res[1]);
            // Fetch time is kept in seconds, matching the now/1000 comparisons in getTgtData and
            // getStData; LoginTime below is in milliseconds.
            PsPushUserData.setValue(context,"LenovoUser","TgtDatatime",
            					String.valueOf(t.toMillis(false)/ 1000));

            PsPushUserData.setValue(context, "LenovoUser", "UserName", UserName);
            PsPushUserData.setValue(context,"LenovoUser","Password",Password);
            PsPushUserData.setValue(context,"LenovoUser", "IsLogon", "1");
            PsPushUserData.setValue(context,"LenovoUser", "LoginTime", String.valueOf(System.currentTimeMillis()));

            if (UserName.contains("@")) {
                PsPushUserData.setValue(context,"LenovoUser", "AccountType", ACCOUNT_EMAIL);
            } else {
                PsPushUserData.setValue(context,"LenovoUser", "AccountType", ACCOUNT_MSISDN);
            }
            
            // Must come after IsLogon is set to "1", since getStData returns "USS-0202" while the
            // flag is missing or 0.
            updateStData(context);

            // Status 2 is broadcast after login; status 1 after logout or a failed TGT renewal.
            sendStatusIntent(context, 2);
            return res[0];
        }
        return "USS-0200";
    }

    public static String getTgtData(Context context)
    {

        String ReTGT_data="USS-0202";
        // A missing or "0" logon flag returns "USS-0202" without any request.
        String cacheIsLogon = PsPushUserData.getValue(context, "LenovoUser", "IsLogon");
        if( cacheIsLogon == null ) {
            return ReTGT_data;
        }
        int isLogon = Integer.valueOf(cacheIsLogon);
        if( isLogon == 0 ) {
            return ReTGT_data;
        }

        String TGT_data=PsPushUserData.getValue(context, "LenovoUser", "TgtData");

        Time t = new Time();
        t.setToNow();

        if(TGT_data != null)
        {
            String cache_time=PsPushUserData.getValue(context,"LenovoUser","TgtDatatime");
            String ttl=PsPushUserData.getValue(context,"LenovoUser","TgtDatattl");

            //< 1 h
            long time_invalid=3600;
            // With a fetch time of 1000000 and ttl 7200, the limit is 1000000 + 7200 - 3600 =
            // 1003600, so the cache is used while now in seconds is below 1003600.
            long IntTime= Long.valueOf(cache_time)+Long.valueOf(ttl)-time_invalid;

            if(t.toMillis(false)/ 1000<IntTime)
            {
                if(PsLogUtil.getDebugLevel(context)>0) Log.i(TAG, "regetTgtData(): cache tgtdata is valid");
                return TGT_data;
            }
        }
        if(PsLogUtil.getDebugLevel(context)>0) Log.i(TAG, "regetTgtData(): cache tgtdata is invalid");
        TGT_data=PsUserServerRequestL.getNewTgtData(context);

        String falut_code=TGT_data.substring(0,3);
        if(falut_code.equalsIgnoreCase("USS"))
        {
            // "USS-0120" leads to a full login with the stored name and password; its result, a
            // TGT or a USS code, is returned, and a successful login also refreshes the STs and
            // broadcasts status 2.
            if(TGT_data.equalsIgnoreCase("USS-0120")) {
            	ReTGT_data = loginUser(context, PsPushUserData.getValue(context, "LenovoUser", "UserName"), PsPushUserData.getValue(context, "LenovoUser", "Password"));
            } else {
                sendStatusIntent(context, 1);
                ReTGT_data = TGT_data;
            }
        } else {
        	// A renewed TGT rewrites only token, ttl and fetch time; credentials and logon flag
        	// stay as they are.
        	Time time = new Time();
        	time.setToNow();
            String[] res = TGT_data.split(":");
            if(res[0] != null && res[1] != null) {
                PsPushUserData.setValue(context,"LenovoUser", "TgtData", res[0]);
                PsPushUserData.setValue(context,"LenovoUser", "TgtDatattl", res[1]);
                PsPushUserData.setValue(context,"LenovoUser", "TgtDatatime", String.valueOf(time.toMillis(false)/1000));
                ReTGT_data = res[0];
            } else {
                ReTGT_data = "USS-0200";
            }
        }

        return ReTGT_data;
    }
    
    /**
     * Caches each app's ST under keys made from appKey plus "st", "ttl" and "time", with the same
     * logon check and one-hour margin as getTgtData.
     */
    public static String getStData(Context context, String appKey)
    {
    
	    String ReST_data="USS-0202";
	    String cacheIsLogon = PsPushUserData.getValue(context, "LenovoUser", "IsLogon");
	    if( cacheIsLogon == null ) {
	        return ReST_data;
	    }
	    int isLogon = Integer.valueOf(cacheIsLogon);
	    if( isLogon == 0 ) {
	        return ReST_data;
	    }
	
	    String ST_data=PsPushUserData.getValue(context, "LenovoUser", appKey+"st");
	
	    Time t = new Time();
	    t.setToNow();
	
	    if(ST_data != null)
	    {
            String cache_time=PsPushUserData.getValue(context,"LenovoUser",appKey+"time");
            String ttl=PsPushUserData.getValue(context,"LenovoUser",appKey+"ttl");
            // Unlike getTgtData, a cached ST without both time and ttl is treated as stale and
            // fetched again.
            if(cache_time != null && ttl != null) {
	            //< 1 h
				long time_invalid=3600;
				long IntTime= Long.valueOf(cache_time)+Long.valueOf(ttl)-time_invalid;
				
				if(t.toMillis(false)/ 1000<IntTime)
				{
				    if(PsLogUtil.getDebugLevel(context)>0) Log.i(TAG, "getStData(): cache stdata is valid");
				    return ST_data;
				}
            }
	    }
	    
	    if(PsLogUtil.getDebugLevel(context)>0) Log.i(TAG, "getStData(): cache stdata is invalid");
	    // A successful response is "st:ttl" or "st:ttl:tgt:tgtttl".
	    ST_data=PsUserServerRequestL.getStData(context,appKey);
        String falut_code=ST_data.substring(0,3);
        if(falut_code.equalsIgnoreCase("USS"))
        {
  
        	// On "USS-0120", logs in again and, if that works, requests the ST once more;
        	// loginUser itself calls updateStData, so getStData runs for the two fixed app keys
        	// during this re-login.
        	if(ST_data.equalsIgnoreCase("USS-0120"))
        	{
                ST_data=loginUser(context,PsPushUserData.getValue(context,"LenovoUser", "UserName"),PsPushUserData.getValue(context,"LenovoUser", "Password"));
        		// A failed login's USS code is returned as is, as is a USS code from the second ST
        		// request.
        		falut_code=ST_data.substring(0,3);
        	    if(!falut_code.equalsIgnoreCase("USS"))
        	    {
				    ST_data=PsUserServerRequestL.getStData(context,appKey);
				    falut_code=ST_data.substring(0,3);
				    if(!falut_code.equalsIgnoreCase("USS"))
				    {
		            	Time time = new Time();
		            	time.setToNow();
		                String[] res = ST_data.split(":");		
		                PsPushUserData.setValue(context, "LenovoUser", appKey + "st", res[0]);
		                PsPushUserData.setValue(context, "LenovoUser", appKey + "ttl", res[1]);
		                PsPushUserData.setValue(context, "LenovoUser", appKey + "time", String.valueOf(time.toMillis(false)/1000));
		                
		                // Four fields mean the server also sent a new TGT and its ttl, cached with
		                // the same fetch time as the ST.
		                if(res.length==4)
		                {
		                    PsPushUserData.setValue(context,"LenovoUser", "TgtData", res[2]);
		                    PsPushUserData.setValue(context,"LenovoUser", "TgtDatattl", res[3]);
		                    PsPushUserData.setValue(context,"LenovoUser", "TgtDatatime", String.valueOf(time.toMillis(false)/1000));
		                }
		                ST_data = res[0];
		            }
		        }
			}
        	// Holds either the newly cached ST or a USS error code.
        	ReST_data = ST_data;

        } else {
        	Time time = new Time();
        	time.setToNow();
            String[] res = ST_data.split(":");
            PsPushUserData.setValue(context, "LenovoUser", appKey + "st", res[0]);
            PsPushUserData.setValue(context, "LenovoUser", appKey + "ttl", res[1]);
            PsPushUserData.setValue(context, "LenovoUser", appKey + "time", String.valueOf(time.toMillis(false)/1000));
            
            if(res.length==4)
            {
                PsPushUserData.setValue(context,"LenovoUser", "TgtData", res[2]);
                PsPushUserData.setValue(context,"LenovoUser", "TgtDatattl", res[3]);
                PsPushUserData.setValue(context,"LenovoUser", "TgtDatatime", String.valueOf(time.toMillis(false)/1000));
            }
            ReST_data = res[0];
        }
        
        return ReST_data;
	  }

    
    
  /**
   * Same flow and caching as getStData, but it never reads the cached ST and always sends a
   * request once the logon check passes.
   */
  public static String newStData(Context context, String appKey)
    {
   
	String ReST_data="USS-0202";
    String cacheIsLogon = PsPushUserData.getValue(context, "LenovoUser", "IsLogon");
    if( cacheIsLogon == null ) {
        return ReST_data;
    }
    int isLogon = Integer.valueOf(cacheIsLogon);
    if( isLogon == 0 ) {
        return ReST_data;
    }
    String ST_data=PsUserServerRequestL.getStData(context,appKey);    

        String falut_code=ST_data.substring(0,3);
        if(falut_code.equalsIgnoreCase("USS"))
        {
  
        	// Same re-login and retry path as in getStData.
        	if(ST_data.equalsIgnoreCase("USS-0120"))
        	{

                ST_data=loginUser(context,PsPushUserData.getValue(context,"LenovoUser", "UserName"),PsPushUserData.getValue(context,"LenovoUser", "Password"));
        		falut_code=ST_data.substring(0,3);
        	    if(!falut_code.equalsIgnoreCase("USS"))
        	    {
				    ST_data=PsUserServerRequestL.getStData(context,appKey);
				    falut_code=ST_data.substring(0,3);
				    if(!falut_code.equalsIgnoreCase("USS"))
				    {

		            	Time time = new Time();
		            	time.setToNow();
		                String[] res = ST_data.split(":");		
		                PsPushUserData.setValue(context, "LenovoUser", appKey + "st", res[0]);
		                PsPushUserData.setValue(context, "LenovoUser", appKey + "ttl", res[1]);
		                PsPushUserData.setValue(context, "LenovoUser", appKey + "time", String.valueOf(time.toMillis(false)/1000));
		                
		                if(res.length==4)
		                {
		                    PsPushUserData.setValue(context,"LenovoUser", "TgtData", res[2]);
		                    PsPushUserData.setValue(context,"LenovoUser", "TgtDatattl", res[3]);
		                    PsPushUserData.setValue(context,"LenovoUser", "TgtDatatime", String.valueOf(time.toMillis(false)/1000));
		                }
		                ST_data = res[0];
 	
		            }
		        }
			}
        	ReST_data = ST_data;
        } else {

                        Time time = new Time();
                        time.setToNow();
            // Stores the ST and ttl, plus the TGT when four fields arrive, and returns only the
            // ST.
            String[] res = ST_data.split(":");
            PsPushUserData.setValue(context, "LenovoUser", appKey + "st", res[0]);
            PsPushUserData.setValue(context, "LenovoUser", appKey + "ttl", res[1]);
            PsPushUserData.setValue(context, "LenovoUser", appKey + "time", String.valueOf(time.toMillis(false)/1000));
            
            if(res.length==4)
            {
                PsPushUserData.setValue(context,"LenovoUser", "TgtData", res[2]);
                PsPushUserData.setValue(context,"LenovoUser", "TgtDatattl", res[3]);
                PsPushUserData.setValue(context,"LenovoUser", "TgtDatatime", String.valueOf(time.toMillis(false)/1000));
            }
            ReST_data = res[0];
        }
       
        return ReST_data;
	  }

    
    /**
     * The stored password is replaced only when the server returns 0, so later automatic re-logins
     * use the new password.
     */
    public static int setPasswdInfo(Context context, String oldPasswd, String newPasswd) {
    	int result = PsUserServerRequestL.setPasswdInfo(context,oldPasswd, newPasswd);
    	if (result==0) {
    		PsPushUserData.setValue(context, "LenovoUser", "Password", newPasswd);
    	}
    	return result;
    }
    
    public static int forgetPassword(Context context, String msisdn, String password, String certificate) {
        return PsUserServerRequestL.forgetPassword(context, msisdn, password, certificate);
    }
    
    
    public static int logout(Context context) {

        // The request's result is ignored; logout always returns 0.
        PsUserServerRequestL.logout(context);

        // Rewriting Password, IsLogon and LoginTime after clearing makes getTgtData, getStData and
        // newStData return "USS-0202" until the next login.
        PsPushUserData.delAllValue(context,"LenovoUser");
        PsPushUserData.setValue(context,"LenovoUser", "Password","");
        PsPushUserData.setValue(context,"LenovoUser", "IsLogon", "0");
        PsPushUserData.setValue(context,"LenovoUser", "LoginTime", "");
        sendStatusIntent(context, 1);
        return 0;
    }


    /**
     * Assigned only by loginUserST.
     */
    public static PsDeviceMacAddrInterface inter;
    
    /**
     * Broadcasts the status number as a String extra named "status".
     */
    private static void sendStatusIntent(Context context, int status) {
        Intent intent = new Intent("android.intent.action.LENOVOUSER_STATUS");
        intent.putExtra("status", String.valueOf(status));
        context.sendBroadcast(intent);
    }
    
    /**
     * Refreshes the cached STs for two fixed app keys and discards the results; loginUser calls it
     * after setting the logon flag.
     */
    public static void updateStData(Context context) {
    	getStData(context, "appstore.lps.lenovo.com");
    	getStData(context, "pim.lps.lenovo.com");
    }
}
