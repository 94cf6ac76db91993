// Stands in for com.sven.auth.WeiboException, the Sina Weibo client's error with the HTTP status
// of the failed request (-1 when no response came).
package com.sven.auth;

public class WeiboException extends Exception {

    private final int statusCode;

    public WeiboException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
