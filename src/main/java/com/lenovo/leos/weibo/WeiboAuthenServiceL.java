package com.lenovo.leos.weibo;

import android.content.Context;
import android.util.Log;

import com.lenovo.leos.push.PsDeviceInfo;
import com.lenovo.leos.push.PsPushHttpRequest;
import com.lenovo.leos.push.PsPushHttpReturn;
import com.lenovo.leos.push.PsServerInfo;
import com.lenovo.leos.push.PsUserServerToolkitL;

/**
 * @Description: For lenovo auth 
 */
public class WeiboAuthenServiceL {
    public static final String WEIBOINFO = "WeiboInfo";
    public static final String WEIBOERROR = "WeiboError";
    private static final String CONTENTTYPE = "application/x-www-form-urlencoded";
    /**
     * One static request object, created with true, is shared by every method and every caller of
     * this class.
     */
    private static PsPushHttpRequest mRequest = new PsPushHttpRequest(true);
    public interface OnAuthenListener {
        public void onFinished(boolean auth, String uid);
    }

    
    /**
     * 通知服务器解除新浪微博的绑定关系。
     * @param context
     * @param appkey
     * @return boolean, success(true), fail(false).
     */
    public static boolean unbindWeibo(Context context, String appkey){
        boolean result = false;
        String url = PsServerInfo.queryServerUrl(context, "uss") + "thirdparty/1.2/user3rd/unbind";
        String lang = PsDeviceInfo.getLanguage(context);
        String source = PsDeviceInfo.getSource(context);
        // Values are joined as they are, with no URL encoding, so appkey and the other parts must
        // already be form-safe; an "&" or "=" inside one would split or rename fields.
        String content = "lpsutgt=" + PsUserServerToolkitL.getTgtData(context) + "&thirdname=sina&appkey=" + appkey + "&source=" + source + "&lang=" + lang;
            try {
            PsPushHttpReturn pphr = null;
            // The scheme of the queried base URL picks the call: only the HTTPS branch retries,
            // and only once, when the first attempt reports -1; the plain HTTP post gets a single
            // try.
            if(url.startsWith("https://")){
                pphr = mRequest.executeHttpsPost(context, url, content, CONTENTTYPE);
                if(pphr.code == -1){
                    //retry
                    pphr = mRequest.executeHttpsPost(context, url, content, CONTENTTYPE);
                }
            }else{
                pphr = mRequest.executeHttpPost(context, url, content, CONTENTTYPE);
            }
                
                // Any code other than 200, including a second -1, leaves result false. If pphr
                // were null, reading code throws, the catch runs, and false is still returned.
                if (pphr.code == 200) {
                    Log.i(WEIBOINFO, "unbindWeibo(): success");   
                    result = true;             
                } else {      
                    Log.i(WEIBOERROR, "unbindWeibo(): response error status code: " + pphr.code);
                    Log.i(WEIBOERROR, "unbindWeibo(): response error body: " + pphr.body);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        return result;
    }
    
    /**
     * 从服务器获取accessToken
     * 
     * @param context Context
     * @param appkey
     * @return app's accessToken, "-1" on failure
     */
    public static String getWeiboTokenFromServer(Context context, String appkey){
        // "-1" is the failure marker returned on a non-200 code or an exception, so callers must
        // compare against it rather than check for null.
        String result = "-1";
        String url = PsServerInfo.queryServerUrl(context, "uss") + "thirdparty/1.2/user3rd/gettoken";
        String tgt = PsUserServerToolkitL.getTgtData(context);        
        String lang = PsDeviceInfo.getLanguage(context);
        String source = PsDeviceInfo.getSource(context);
        String content = "lpsutgt=" + tgt + "&thirdname=sina&appkey=" + appkey + "&source=" + source + "&lang=" + lang;
            try {
                PsPushHttpReturn pphr = null;
                if(url.startsWith("https://")){
                    pphr = mRequest.executeHttpsPost(context, url, content, CONTENTTYPE);
                    if(pphr.code == -1){
                        //retry
                        pphr = mRequest.executeHttpsPost(context, url, content, CONTENTTYPE);
                    }
                }else{
                    pphr = mRequest.executeHttpPost(context, url, content, CONTENTTYPE);
                }
                
                if (pphr.code == 200) {
                    Log.i(WEIBOINFO, "getWeiboTokenFromServer(): success");                    
                    // The response body is handed back verbatim with no parsing, so a 200 whose
                    // body is "-1" looks the same to callers as a failure.
                    result = pphr.body;
                } else {              
                    Log.i(WEIBOERROR, "getWeiboTokenFromServer(): response error status code: " + pphr.code);
                    Log.i(WEIBOERROR, "getWeiboTokenFromServer(): response error body: " + pphr.body);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        return result;
    }
    
    /**
     * 向服务器发送accessToken
     * 
     * @param context Context
     * @param accessToken access token
     * @param tokenSecret token secret
     * @param uid user id in the third party
     * @param thirdName third party name
     * @param appkey
     */
    public static void setWeiboTokenToServer(Context context,String accessToken, String tokenSecret, String uid, String thirdName, String appkey){
        // There is no return value, so a failed upload shows up only in the WeiboError log lines.
        String url = PsServerInfo.queryServerUrl(context, "uss") + "thirdparty/1.2/user3rd/settoken";
        String tgt = PsUserServerToolkitL.getTgtData(context);        
        String lang = PsDeviceInfo.getLanguage(context);
        String source = PsDeviceInfo.getSource(context);
        // Unlike the other two calls, which fix thirdname to sina, this body takes the third-party
        // name from the caller, along with the token, secret and uid.
        String content = "lpsutgt=" + tgt + "&accesstoken=" + accessToken + "&tokensecret=" + tokenSecret + "&uidin3rd=" + uid + "&thirdname=" + thirdName + "&appkey=" + appkey + "&source=" + source + "&lang=" + lang;
      
            try {
                PsPushHttpReturn pphr = null;
                if(url.startsWith("https://")){
                    pphr = mRequest.executeHttpsPost(context, url, content, CONTENTTYPE);
                    if(pphr.code == -1){
                        //retry
                        pphr = mRequest.executeHttpsPost(context, url, content, CONTENTTYPE);
                    }
                }else{
                    pphr = mRequest.executeHttpPost(context, url, content, CONTENTTYPE);
                }
                
                if (pphr.code == 200) {
                    Log.i(WEIBOINFO, "setWeiboTokenToServer(): success");
                } else {
                    Log.i(WEIBOERROR, "setWeiboTokenToServer(): response error status code: " +  pphr.code);                 
                    Log.i(WEIBOERROR, "setWeiboTokenToServer(): response error body: " + pphr.body);
                }
            } catch (Exception e) {
                // Swallowing the exception means a network or request error ends the method
                // silently after printing the stack trace.
                e.printStackTrace();
            }
    }
}
