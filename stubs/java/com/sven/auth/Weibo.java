// Stands in for com.sven.auth.Weibo, the Sina Weibo client (xAuth sign-in). Sign-in is a plain
// stand-in here: Weibo never grants a token, every xAuth login is refused with status 403.
package com.sven.auth;

public class Weibo {

    /** The app's Weibo consumer key and secret; the app sets them, none is given here. */
    public static String CONSUMER_KEY = "";
    public static String CONSUMER_SECRET = "";

    public AccessToken getXAuthAccessToken(String userName, String password, String mode) throws WeiboException {
        throw new WeiboException("xAuth login refused for " + userName, 403);
    }
}
