// Stand-in for the Selnolix (kkpay) SDK's order signature: the non-empty parameters sorted by name
// as "k=v" joined by '&', then "&key=" and the key, MD5 in the given charset, upper-case hex.
package com.selnolix.tvpay.utils;

import android.text.TextUtils;

import java.util.Map;
import java.util.TreeMap;

public class Signature {

    public static String doSign(Map<String, String> params, String key, String charset) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if ("sign".equals(e.getKey()) || TextUtils.isEmpty(e.getValue())) {
                continue;
            }
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sb.append("key=").append(key);
        return MD5Util.MD5Encode(sb.toString(), charset).toUpperCase();
    }
}
