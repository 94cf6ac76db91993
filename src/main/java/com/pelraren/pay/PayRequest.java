/*
 * Holds the payment fields that PelrarenPaySdk fills in and turns them into a key-sorted map for
 * signing through invoke(). Its static get() performs the plain GET used for every server call and
 * wraps the HTTP result or failure in an ApiResponse. get() uses readAll to read the response
 * body.
 */
package com.pelraren.pay;

import android.util.Log;

import com.pelraren.pay.response.ApiResponse;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.TreeMap;

/**
 * 支付参数
 */
final class PayRequest {

    /**
     * 商户号
     */
    String partner;

    /**
     * 密钥
     */
    String key;

    /**
     * 子商户id
     */
    String partnerSub;

    /**
     * 设备唯一码
     * 本地通过<code>StateResponse.getMacAddress()</code>获取
     */
    String mac;

    /**
     * 真机pid
     * <code>StateResponse.getDevicePid()</code>获取
     */
    String imei;

    /**
     * 时间戳
     * {@link System#currentTimeMillis()} 获取
     */
    String timestamp;

    /**
     * 产品唯一ID
     */
    String productId;

    /**
     * 业务id/订单号
     */
    String orderId;

    /**
     * 支付金额
     */
    String totalFee;

    /**
     * 标题
     */
    String subject;

    /**
     * 描述
     */
    String bizContent;

    /**
     * 订单回调
     */
    String callbackUrl;
    
    /**
     * Never throws; every exception becomes an ApiResponse with a negative code and the exception
     * message. A SocketTimeoutException gives -1003, an UnknownHostException gives -1005, and
     * anything else gives -1000.
     */
    static ApiResponse get(URL url) {
        Log.e("PelrarenHttpUtils", "get url=" + url);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            // Each limit is 5000 ms and applies separately to connecting and to reading. Exceeding
            // either surfaces as a SocketTimeoutException and result code -1003.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setUseCaches(true);
            connection.setRequestMethod("GET");
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.addRequestProperty("Connection", "Keep-Alive");
            connection.connect();

            ApiResponse result;
            DataInputStream in = new DataInputStream(connection.getInputStream());
            switch (connection.getResponseCode()) {
                case 200:
                    // For HTTP 200 the body is parsed as JSON, so the result's code is the
                    // server's JSON code field rather than the HTTP status.
                    String content = readAll(in);
                    result = new ApiResponse(content);
                    Log.e("PelrarenHttpUtils", "Get Success，result--->" + content);
                    break;
                case 301:
                    //手动跟随重定向
                    URL url1 = new URL(connection.getHeaderField("Location"));
                    // A 301 that reaches this switch is followed by a recursive call on the
                    // Location header, and each further 301 adds one level of recursion.
                    result = get(url1);
                    break;
                default:
                    result = new ApiResponse(connection.getResponseCode(), connection.getResponseMessage());
                    Log.e("PelrarenHttpUtils", "Get fail code=" + connection.getResponseCode());
                    break;
            }
            in.close();

            return result;
        } catch (Exception e) {
            ApiResponse result = new ApiResponse(e instanceof SocketTimeoutException ? -1003 : e instanceof UnknownHostException ? -1005 : -1000, e.getMessage());
            Log.e("PelrarenHttpUtils", "Get fail e=" + e.getMessage());
            return result;
        } finally {
            // Runs on success and on failure, so the connection is released even when the stream
            // above was never closed.
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads in 1024-byte chunks and decodes UTF-8 only once at the end, so a multi-byte character
     * split across two chunks still decodes whole. On an IOException it returns an empty string,
     * which ApiResponse then fails to parse.
     */
    private static String readAll(InputStream is) {
        ByteArrayOutputStream baos = null;
        String result = "";
        try {
            byte[] tmp = new byte[1024];
            baos = new ByteArrayOutputStream();

            while (true) {
                int len = is.read(tmp);

                if (len == -1) {
                    result = baos.toString("UTF-8");
                    break;
                }
                baos.write(tmp, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * TreeMap keeps the keys sorted, which fixes their order in the string signed by
     * ApiResponse.buildSignedQuery. version is fixed at 1.0, and an unset field is stored as a
     * null value, which that builder appends as the text null.
     */
    TreeMap<String, String> invoke() {
        TreeMap<String, String> map = new TreeMap<>();
        map.put("partner", partner);
        map.put("key", key);
        map.put("partner_sub", partnerSub);
        map.put("mac", mac);
        map.put("imei", imei);
        map.put("version", "1.0");
        map.put("timestamp", timestamp);
        map.put("product_id", productId);
        map.put("order_id", orderId);
        map.put("total_fee", totalFee);
        map.put("subject", subject);
        map.put("biz_content", bizContent);
        map.put("callbackurl", callbackUrl);
        return map;
    }
}
