/*
 * Runs OTT API calls whose outcome is read from a JSON envelope, and keeps a clock offset between
 * client and server in seconds. execute records the start time from elapsed realtime and derives
 * expireTime from it plus the current offset; syncServerTime later uses that same start time to
 * recompute the offset. handleResponse waits on the future, decodes the body into ApiResponse,
 * decrypts content when flagged, and routes the result to the success, time-out-of-sync, failure
 * or redirect callbacks of the NetworkTask. request must be set before a -101 code or a redirect
 * arrives, because both paths call request.cancel().
 */
package com.pridelix.appspeed.ott.callback;

import android.os.SystemClock;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;
import com.pridelix.appspeed.c.LogUtil2;
import com.pridelix.appspeed.model.ApiResponse;
import com.pridelix.appspeed.task.NetworkTask;
import com.pridelix.appspeed.ott.request.FormRequest;
import com.pridelix.appspeed.util.AesUtil;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.util.concurrent.ExecutionException;

public class TimedOttApi {

    protected NetworkTask callback;
    private String tag;
    protected FormRequest request;
    protected String url;
    /**
     * Seconds to add to local elapsed time to get server time; stays zero until syncServerTime
     * runs.
     */
    protected long serverTimeOffset = 0L;
    protected long expireTime = 0L;
    /**
     * Seconds since boot at the last execute call; syncServerTime depends on it, so execute must
     * run first.
     */
    private long startTime = 0L;

    protected TimedOttApi(NetworkTask callback) {
        this.callback = callback;
        tag = callback.getName() + ".BaseOttApi";
    }

    public void syncServerTime(long serverTime) {
        // 计算诊断客户端和服务器之间的时间差
        // 同步时间的请求也是一次网络请求，因此尽量抵消网络耗时
        long currentTime = (SystemClock.elapsedRealtime() / 1000L + startTime) / 2L;
        // The midpoint of request start and now stands in for the moment the server stamped its
        // time. Example: start 100 s and now 104 s give (104 + 100) / 2 = 102, so a server time of
        // 5000 gives an offset of 4898. Integer division truncates odd sums, and serverTime is
        // treated as seconds like the local values.
        serverTimeOffset = serverTime - currentTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void execute() {
        this.startTime = SystemClock.elapsedRealtime() / 1000L;
        // Before any sync the offset is 0, so expireTime is plain uptime seconds. With offset 4898
        // and a start of 200, it is 5098.
        this.expireTime = startTime + serverTimeOffset;
    }

    public void handleResponse(RequestFuture future) {
        try {
            NetworkResponse response = (NetworkResponse) future.get();
            if (null != response) {
                switch (response.statusCode) {
                    case 200: {
                        String data;
                        try {
                            data = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                        } catch (UnsupportedEncodingException e) {
                            callback.onFailure("Response data error", e.getMessage());
                            return;
                        }
                        // A malformed body makes Gson throw. That case is not caught here, so it
                        // surfaces as a runtime exception. An empty body yields null.
                        ApiResponse codeType = new Gson().fromJson(data, ApiResponse.class);
                        if (null == codeType) {
                            callback.onFailure("Response data error", url);
                            return;
                        }
                        // Envelope fields: code picks the branch, type marks encryption, content
                        // carries the payload or wait time, and description is used only in
                        // failure messages.
                        int code = codeType.getCode();
                        int type = codeType.getType();
                        String content = codeType.getContent();
                        String description = codeType.getDescription();
                        switch (code) {
                            case 1:
                                // Only type 1 with non-empty content is decrypted. Empty content,
                                // or any other type, goes to onSuccess unchanged, which may be
                                // null.
                                if (type == 1 && !TextUtils.isEmpty(content)) {
                                    try {
                                        // 解密收到的密文
                                        content = AesUtil.decrypt(content, "<DECRYPTION_KEY>");
                                    } catch (UnsupportedEncodingException | GeneralSecurityException e) {
                                        LogUtil2.error(tag, "Failed to decrypt response: " + e.getMessage());
                                        callback.onFailure("Response data error", e.getMessage());
                                        return;
                                    }
                                }
                                callback.onSuccess(content);
                                break;

                            case -100:
                                // Code -100 only logs and makes no callback, so the task receives
                                // no result for this request.
                                LogUtil2.debug(tag, "Illegal request");
                                break;

                            case -101:
                                // content holds the wait value here. Non-numeric text throws
                                // NumberFormatException, which the catch below does not handle.
                                // The request is cancelled before the callback runs.
                                long timeToWait = Long.parseLong(content);
                                request.cancel();
                                callback.onTimeOutOfSync(timeToWait);
                                break;

                            default:
                                // The message joins the server's description and the url on
                                // separate lines; a missing description appears as "null".
                                callback.onFailure("Invalid Code " + code, description + "\n" + url);
                                break;
                        }
                    }
                    break;

                    default:
                        callback.onFailure("Server error " + response.statusCode, url);
                        break;
                }
            }
        } catch (InterruptedException | ExecutionException e) {
            // A failure that carries an HTTP response, such as a non-2xx status, goes to redirect
            // handling instead of being reported as a network error.
            if (null != e.getCause() && VolleyError.class.isAssignableFrom(e.getCause().getClass())) {
                NetworkResponse networkResponse = ((VolleyError) e.getCause()).networkResponse;
                if (null != networkResponse) {
                    handleRedirect(networkResponse);
                    return;
                }
            }
            // Reached when there is no response at all, for example a timeout, a connection
            // failure or an interrupted wait.
            callback.onNetworkError(url + "\n" + e.getMessage());
        }
    }

    /**
     * Only 301/302/303/307/308 produce a redirect callback. Any other status that arrives here is
     * reported as a failure.
     */
    private void handleRedirect(NetworkResponse response) {
        switch (response.statusCode) {
            case HttpURLConnection.HTTP_MOVED_PERM:
            case HttpURLConnection.HTTP_MOVED_TEMP:
            case HttpURLConnection.HTTP_SEE_OTHER:
            case 307:
            case 308: {
                // A missing or empty Location header is reported as a failure rather than a
                // redirect, and the request is left uncancelled.
                String location = response.headers.get("Location");
                if (!TextUtils.isEmpty(location)) {
                    request.cancel();
                    callback.onRedirect(location);
                } else {
                    callback.onFailure("Location not found", url);
                }
            }
            break;

            default:
                callback.onFailure("Server error " + response.statusCode, url);
                break;
        }
    }

}
