// Stand-in for the Selnolix (kkpay) SDK's MD5 helper: lowercase hex of the UTF-8 text.
package com.selnolix.tvpay.utils;

import java.security.MessageDigest;

public class MD5Util {

    public static String MD5Encode(String text) {
        return MD5Encode(text, "UTF-8");
    }

    static String MD5Encode(String text, String charset) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(charset));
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
