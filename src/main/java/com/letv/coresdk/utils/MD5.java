package com.letv.coresdk.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5 {
    private static final char[] HEX = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'};

    private MD5() {
    }

    /** MD5 of the UTF-8 bytes of the text, as 32 lower-case hex digits. */
    public static String toMd5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // High nibble first: byte 0x3c gives '3' then 'c'. The & 0xf drops the sign bits
                // that >> copies from a negative byte.
                out[i * 2] = HEX[(digest[i] >> 4) & 0xf];
                out[i * 2 + 1] = HEX[digest[i] & 0xf];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected.
            throw new IllegalStateException(e);
        }
    }
}
