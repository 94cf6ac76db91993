// Stand-in for LeTV's account auth SDK (com.stv.accountauthsdk): the app's id and secret with the
// account server, and the callback that receives the auth code of a QR authorisation.
package com.stv.accountauthsdk;

public class LetvAccountAuthSDK {

    public static String appid;
    public static String appsecret;
    public static GetAuthCodeCallback mGetAuthCodeCallback;

    public interface GetAuthCodeCallback {
        /** errCode 0 with the auth code, or a failure code with an empty one. */
        void onAuthCodeGot(int errCode, String authCode);
    }
}
