package com.ixvevio.pay.request;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs the task's URL off the main thread and hands the body to parseResponse. The error code is
 * the reply's HTTP status (200 when its body could not be parsed), or -1 when there was no reply.
 */
abstract class AsyncTaskBase extends AsyncTask<Object, Object, Object> {

    private final String url;

    AsyncTaskBase(String url) {
        this.url = url;
    }

    protected abstract TaskResult parseResponse(String url, String result);

    @Override
    protected Object doInBackground(Object... params) {
        // Stays -1 when no response code was read (bad URL, connect failure), so the error then
        // carries -1.
        int status = -1;
        String body;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 10000 ms each: the connect and every blocking read can each wait up to 10 seconds.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            status = connection.getResponseCode();
            // A non-200 reply is a failure and its body is never read; the response message goes
            // into the error.
            if (status != HttpURLConnection.HTTP_OK) {
                return TaskResult.failure(new RequestException(status, connection.getResponseMessage(), null));
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            body = out.toString("UTF-8");
        } catch (Exception e) {
            return TaskResult.failure(new RequestException(status, e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Parsing runs only after a 200 reply was read, so any Throwable from it is reported with
        // status 200.
        try {
            return parseResponse(url, body);
        } catch (Throwable e) {
            return TaskResult.failure(new RequestException(status, e.getMessage(), e));
        }
    }
}
