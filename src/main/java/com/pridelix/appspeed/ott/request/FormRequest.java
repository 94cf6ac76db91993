/*
 * A Volley request that sends form parameters and hands the raw NetworkResponse, unparsed, to a
 * listener. Callers add plain parameters with addParam, and a timestamp, version and MD5 token
 * with addSignedParams; Volley reads them through getParams when it builds the body. Each request
 * makes a single attempt with a 5-second timeout, and caching is off.
 */
package com.pridelix.appspeed.ott.request;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.pridelix.appspeed.util.Md5Util;

import java.util.HashMap;
import java.util.Map;

public class FormRequest extends Request {

    private Response.Listener<NetworkResponse> listener = null;
    private Map<String, String> params = null;
    private Map<String, String> headers = null;

    public FormRequest(int method, String url,
                       Response.Listener<NetworkResponse> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        // A 5000 ms timeout, 0 retries and a backoff multiplier of 1.0 mean exactly one attempt.
        setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));

        setShouldCache(false);

        this.listener = listener;

        // 初始化请求参数
        params = new HashMap<>();
        headers = new HashMap<>();
    }

    @Override
    protected void deliverResponse(Object response) {
        deliverToListener((NetworkResponse) response);
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The whole response is passed through, so the listener receives the status, headers and
        // raw bytes itself.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    protected void deliverToListener(NetworkResponse response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The same map is reused, so these three entries are rewritten on every call. Connection:
        // close stops the connection from being reused, and User-Agent comes from the http.agent
        // system property.
        headers.put("Connection", "close");
        headers.put("X-BAN-REQ", "wspx");
        headers.put("User-Agent", System.getProperty("http.agent"));
        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        // Each call returns a new policy with the same values, which overrides whatever
        // setRetryPolicy stored.
        return new DefaultRetryPolicy(5000, 0, 1.0f);
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public void addSignedParams(long now) {
        // token is the MD5 of a fixed prefix joined with the decimal text of now, so t and token
        // describe the same instant. Calling this again overwrites all three keys.
        String token = Md5Util.md5("<TOKEN_SALT>" + now);

        params.put("t", String.valueOf(now));
        params.put("v", "1");
        params.put("token", token);
    }

}
