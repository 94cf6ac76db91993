/*
 * Fetches a server's time with an HTTP HEAD request and stores it in the clock inherited from
 * TimeSyncBase. syncTime posts one task to the working-thread handler that runs fetchServerTime
 * and then dispatchResult, so the callback is handed over only after the fetch attempt ends,
 * whether it succeeded or not. The server time comes from the response's Date header, moved
 * forward by half the measured round trip, and is stored together with the local tick at which the
 * response arrived. Failed or slow fetches leave the clock as it was.
 */
package com.letv.core.timer;

import com.letv.core.log.Logger;
import com.letv.core.utils.HandlerUtils;
import com.letv.core.utils.IOUtils;
import com.letv.core.utils.StringUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class TimeProvider extends TimeSyncBase {
    /**
     * Caps how many host characters reach the log: a 35-character host logs only its first 20,
     * while an 8-character host logs whole.
     */
    static int maxHostLength = 20;

    private String host;

    private final String logTag = "TimeProvider";

    @SuppressWarnings("unused")
    private TimeProvider() {
    }

    public TimeProvider(String host) {
        super();
        // An empty host leaves the field null; a later fetch then fails inside the try block and
        // leaves the clock untouched.
        if (!StringUtils.isStringEmpty(host)) {
            Logger.debug(logTag, "httpHost = " + host.substring(0, maxHostLength > host.length() ? host.length() : maxHostLength));
            setHost(host);
        }
    }

    public void setHost(String host) {
        // Empty strings are ignored, so the previous host is kept rather than cleared.
        if (StringUtils.isStringEmpty(host)) return;
        this.host = host;
    }

    public String getHost() {
        return this.host;
    }

    static TrustManager[] trustManagers = new TrustManager[]{new TrustAllManager()};
    static HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    };

    /**
     * Runs on the working thread only, via syncTime; all outcomes end in the finally block, which
     * also covers the early return for slow round trips.
     */
    private void fetchServerTime() {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(getHost());
            // Stamped before the connection is opened, so the measured cost includes connecting as
            // well as the response.
            long start = SyncClock.now();
            if ("https".equals(url.getProtocol().toLowerCase())) {
                connection = (HttpsURLConnection) url.openConnection();
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.setDoInput(true);
            connection.setInstanceFollowRedirects(true);
            // Only the headers are needed, since the time is read from the Date header, so a HEAD
            // request avoids downloading a body.
            connection.setRequestMethod("HEAD");
            connection.setRequestProperty("Connection", "Close");
            connection.setRequestProperty("Content-Type", "text/html");
            connection.setRequestProperty("Accept-Charset", "utf-8");
            connection.setRequestProperty("contentType", "utf-8");
            // getInputStream sends the request and blocks until the response headers arrive, which
            // is why the end stamp is taken right after it.
            inputStream = connection.getInputStream();
            long end = SyncClock.now();
            // -1 means no server time; getHeaderFieldDate also returns this default when the
            // header is absent or cannot be parsed.
            long serverTime = -1;

            String host = getHost();
            host = host.substring(0, maxHostLength > host.length() ? host.length() : maxHostLength);
            Logger.debug(logTag, "startHttpGet host = " + host);

            // Any status other than 200 (after redirects are followed) keeps serverTime at -1, so
            // the clock is not updated.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                serverTime = connection.getHeaderFieldDate("Date", -1);
                Logger.debug(logTag, " Host: " + host
                        + " sync ready current time is :" + new Date(serverTime).toString());
                Logger.debug(logTag, "System time is :" + new Date(System.currentTimeMillis()).toString());
            }

            // Worked example: start 1000 and end 1400 give an offset of 400 ms; a Date of 50000 is
            // stored as 50200.
            long offset = end - start;
            Logger.debug(logTag, "fetch time cost ms:" + String.valueOf(offset));
            // a slow round trip makes the server time too inaccurate to use
            if (offset > 5000) return;

            if (serverTime != -1) {
                // compensate for half of the round trip
                getClock().setServerTime(serverTime + offset / 2);
                // Pairs the stored server time with the local moment it refers to.
                getClock().setSyncTick(end);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            IOUtils.closeStream(inputStream);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public void syncTime(final TimeCallback callback) {
        // The network call stays off the caller's thread; fetching before dispatching guarantees
        // the callback sees the updated clock.
        HandlerUtils.getWorkingThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                TimeProvider.this.fetchServerTime();
                TimeProvider.this.dispatchResult(callback);
            }
        });
    }

    private static class TrustAllManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    }
}
