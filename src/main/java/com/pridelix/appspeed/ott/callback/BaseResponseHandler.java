/*
 * Turns the result of a blocking Volley request into exactly one call on a NetworkTask callback,
 * or none when the response is null. A 200 status whose body is exactly "OK" reports success with
 * the stored user id. Any other 200 body reports time-out-of-sync with a wait of zero. Other
 * statuses report a server failure, and an interrupted or failed wait reports a network error.
 * setUrl and setUserId should run before handleResponse, because both values are passed to the
 * callbacks and would otherwise be null.
 */
package com.pridelix.appspeed.ott.callback;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;
import com.pridelix.appspeed.task.NetworkTask;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutionException;

public abstract class BaseResponseHandler {

    protected NetworkTask callback;
    protected String url;
    protected String userId;

    protected BaseResponseHandler(NetworkTask callback) {
        this.callback = callback;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void handleResponse(RequestFuture future) {
        try {
            // get() blocks the calling thread until Volley delivers a result; a request that
            // failed arrives instead as ExecutionException.
            NetworkResponse response = (NetworkResponse) future.get();
            // A null response falls through without any callback, so the task is never told the
            // outcome.
            if (null != response) {
                switch (response.statusCode) {
                    case 200: {
                        String data;
                        try {
                            // The charset comes from the Content-Type header; HttpHeaderParser
                            // uses ISO-8859-1 when the header names none.
                            data = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                        } catch (UnsupportedEncodingException e) {
                            callback.onFailure("Response data error", e.getMessage());
                            return;
                        }
                        // The comparison is exact and case-sensitive, so "ok" or "OK\n" both count
                        // as out of sync.
                        if (data.equals("OK")) {
                            callback.onSuccess(userId);
                        } else {
                            callback.onTimeOutOfSync(0L);
                        }
                    }
                    break;

                    default:
                        callback.onFailure("Server Error " + response.statusCode, url);
                        break;
                }
            }
        } catch (InterruptedException | ExecutionException e) {
            callback.onNetworkError(url + "\n" + e.getMessage());
        }
    }

}
