package com.pridelix.appspeed.util;

import java.security.NoSuchAlgorithmException;

public final class Md5Util {
    /**
     * 计算一个字符串的MD5值，并转换为字母全部小写的字符串
     */
    public static String md5(String src) {
        byte[] strTemp = src.getBytes();
        return md5Hex(strTemp);
    }

    /**
     * 计算一个字节数组的MD5值，并转换为字母全部小写的字符串
     */
    public static String md5Hex(byte[] data) {
        char[] hexDigits = {'0', '1', '2', '3', '4',
                '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        String ret = null;
        try {
            java.security.MessageDigest md;
            md = java.security.MessageDigest.getInstance("MD5");
            md.update(data);
            byte[] digestOut = md.digest();
            int len = digestOut.length;
            char str[] = new char[len * 2];
            int k = 0;
            for (int i = 0; i < len; i++) {
                byte byte0 = digestOut[i];
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            ret = new String(str);
        } catch (NoSuchAlgorithmException e) {
        }
        return ret;
    }
}
