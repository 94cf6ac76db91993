/*
 * Sends a GET or POST request through java.net.HttpURLConnection and returns the response body as
 * UTF-8 text. httpGet and httpPost pass a method name to getHttpRespone, which gets the stream
 * from getInputStream, reads it to the end and closes it. Exceptions are printed, not thrown, so
 * on failure the caller gets null.
 */
package com.lanvezo.ott.auth.thirdparty.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * http 请求操作
 *
 */
public class HttpUtil {

    private static final String GET = "GET";
    private static final String POST = "POST";

    private static final String UTF_8 = "UTF-8";
    /**
     * 连接超时时间
     */
    private static final int TIME_OUT = 10 * 1000;

    public static String httpGet(String urlStr) {

        return getHttpRespone(urlStr, null, GET);
    }

    public static String httpPost(String urlStr, String params) {

        return getHttpRespone(urlStr, params, POST);
    }


    public static String getHttpRespone(String urlStr, String params, String httpType) {

        String rslt = null;

        InputStream inputStream = getInputStream(urlStr, params, httpType);
        if (inputStream != null) {
            byte[] temp = new byte[256];
            int len = 0;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                // read returns -1 at end of stream, which ends the loop.
                while ((len = inputStream.read(temp)) >= 0) {
                    baos.write(temp, 0, len);
                }
                baos.flush();
                // All bytes are gathered before decoding, so a multi-byte UTF-8 character split
                // across two 256-byte chunks still decodes correctly.
                rslt = new String(baos.toByteArray(), UTF_8);
            } catch (Exception e) {
                System.out.println("get InputStream failed: " + urlStr);
            } finally {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return rslt;
    }

    public static InputStream getInputStream(String urlStr,
            String params, String httpType) {
        InputStream is = null;
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();

            conn.setConnectTimeout(TIME_OUT);
            conn.setRequestMethod(httpType);

            // Only POST writes a body; PrintWriter uses the platform default charset, and a null
            // params is written as the text "null".
            if (POST.equals(httpType)) {
                conn.setDoOutput(true);
                PrintWriter pw = new PrintWriter(conn.getOutputStream());
                pw.print(params);
                pw.flush();
                pw.close();
            }
            is = conn.getInputStream();
        } catch (Exception e) {
            System.out.println("get InputStream failed: " + urlStr);
        }
        return is;
    }
    
}
