/*
 * Wraps either a server JSON reply (code, data, msg) or a local failure, and builds the signed,
 * encrypted query strings sent to the server.
 */
package com.pelraren.pay.response;

import com.pelraren.pay.AesUtils;
import com.pelraren.pay.common.SignUtil;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务端返回JSON数据类
 */
public final class ApiResponse {
    private int code;

    private String data;

    private String msg;

    public ApiResponse(int code, String msg) {
        this.code = code;
        this.data = null;
        this.msg = msg;
    }

    /**
     * If the JSON is invalid or lacks code, the exception is caught, code stays 0, and data and
     * msg stay null. A missing data or msg field becomes an empty string through optString.
     */
    public ApiResponse(String response) {
        try {
            JSONObject responseJSON = new JSONObject(response);

            this.code = responseJSON.getInt("code");
            this.data = responseJSON.optString("data");
            this.msg = responseJSON.optString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final int getCode() {
        return code;
    }

    public final String getData() {
        return data;
    }

    public final String getMsg() {
        return msg;
    }

    /**
     * Example: {a=1, b=2} gives a=1&b=2&, and the signature is computed over a=1&b=2. The string
     * a=1&b=2&gmsign=<signature> is then encrypted. An empty map makes substring(0, -1) throw.
     */
    public static String buildSignedQuery(TreeMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            sb.append(e.getKey()).append("=").append(e.getValue()).append("&");
        }

        String signedValue = SignUtil.sign(sb.substring(0, sb.toString().length() - 1));
        return AesUtils.myEncrypt(sb.append("gmsign=").append(signedValue).toString());
    }
}
