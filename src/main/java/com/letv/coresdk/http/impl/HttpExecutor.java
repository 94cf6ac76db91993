package com.letv.coresdk.http.impl;

import com.letv.core.utils.IOUtils;
import com.letv.coresdk.http.HttpLog;
import com.letv.coresdk.http.bean.LetvDataHull;
import com.letv.coresdk.http.bean.LetvDataHull.DataSource;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Runs one HttpRequest over HttpURLConnection: a GET with the request's params in the URL, or a
 * POST of the given body. Failed connections are tried again up to the retry count.
 */
public class HttpExecutor {
    /**
     * 0 unless set: a single try when attemptCount is 0.
     */
    private int retryCount;
    private Map<String, List<String>> responseHeaders;

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /** The headers of the last reply, or null. */
    public Map<String, List<String>> getResponseHeaders() {
        return responseHeaders;
    }

    /**
     * @param sourceData   the cached copy; returned as NETWORK_SD_CACHE when the server answers
     *                     304 Not Modified
     * @param attemptCount the attempts already made before this call
     */
    public LetvDataHull execute(HttpRequest request, Proxy proxy, int connectTimeout, int readTimeout,
                                boolean useProxy, Map<String, String> headers, String body,
                                String sourceData, int attemptCount, String userAgent) {
        LetvDataHull hull = new LetvDataHull();
        hull.requestType = request.requestType;
        hull.cacheKey = request.getCacheKey();

        String url = request.url;
        StringBuilder params = request.buildParams();
        // Params go into the URL only for a GET. For example, url a?x=1 with params y=2 becomes
        // a?x=1&y=2.
        if (body == null && params != null && params.length() > 0) {
            url += (url.indexOf('?') < 0 ? "?" : "&") + params;
        }

        // Counts on from attemptCount. Only an IOException retries, until attempt reaches
        // retryCount: retryCount 2 from 0 gives at most three tries. Any HTTP reply ends the loop.
        for (int attempt = attemptCount; ; attempt++) {
            HttpURLConnection connection = null;
            try {
                URL u = new URL(url);
                // The proxy is used only when useProxy is set and a proxy exists.
                connection = (HttpURLConnection) (useProxy && proxy != null ? u.openConnection(proxy) : u.openConnection());
                connection.setConnectTimeout(connectTimeout);
                connection.setReadTimeout(readTimeout);
                if (userAgent != null) {
                    connection.setRequestProperty("User-Agent", userAgent);
                }
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                // The method and doOutput must be set before getOutputStream, which opens the
                // connection.
                if (body != null) {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    try {
                        out.write(body.getBytes("UTF-8"));
                    } finally {
                        IOUtils.closeStream(out);
                    }
                }
                // Throws IOException when no reply comes, which leads to a retry.
                int code = connection.getResponseCode();
                responseHeaders = connection.getHeaderFields();
                // Read for every code so the writer can store it; null when the header is absent.
                hull.lastModified = connection.getHeaderField("Last-Modified");
                HttpLog.log("HTTP " + code + " " + url);
                // A 304 without a cached copy has nothing to return and is treated as a failure.
                if (code == HttpURLConnection.HTTP_NOT_MODIFIED && sourceData != null) {
                    hull.sourceData = sourceData;
                    hull.dataSource = DataSource.NETWORK_SD_CACHE;
                } else if (code == HttpURLConnection.HTTP_OK) {
                    // An IOException while reading the body counts as a failed attempt and is
                    // retried.
                    hull.sourceData = IOUtils.readString(connection.getInputStream());
                    hull.dataSource = DataSource.NETWORK;
                } else {
                    // Error codes are not retried; they get the same dataType as a failed
                    // connection.
                    hull.dataType = 258;
                    hull.message = "HTTP " + code;
                }
                return hull;
            } catch (IOException e) {
                HttpLog.log("request failed: " + url + " " + e);
                hull.dataType = 258;
                hull.message = e.toString();
                if (attempt >= retryCount) {
                    return hull;
                }
            } finally {
                // Disconnects after every attempt, also once the body has been read into the hull.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}
