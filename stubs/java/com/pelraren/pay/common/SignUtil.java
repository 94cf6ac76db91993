// Stand-in for the Pelraren pay SDK's "gmsign" of the sorted query: MD5 of the text, lowercase hex.
package com.pelraren.pay.common;

import java.security.MessageDigest;

public class SignUtil {

    public static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
