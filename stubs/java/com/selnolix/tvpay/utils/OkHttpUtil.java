// Stand-in for the Selnolix (kkpay) SDK's HTTP helper: a GET whose result carries the body; its
// business code is the HTTP status of a 200 reply, 0 for any other reply.
package com.selnolix.tvpay.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class OkHttpUtil {

    public static class Result {
        private final int businessCode;
        private final String response;

        Result(int businessCode, String response) {
            this.businessCode = businessCode;
            this.response = response;
        }

        public int getBusinessCode() {
            return businessCode;
        }

        public String getResponse() {
            return response;
        }
    }

    public static Result get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                return new Result(0, null);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return new Result(code, out.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
