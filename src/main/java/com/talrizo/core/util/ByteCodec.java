package com.talrizo.core.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encodes text for the app's own cache files so they are not stored as plain text, and decodes it
 * back (Base64 of UTF-8).
 */
public class ByteCodec {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static byte[] encode(String text) {
        // NO_WRAP keeps the output on one line; null text gives null.
        return text == null ? null : Base64.encode(text.getBytes(UTF8), Base64.NO_WRAP);
    }

    /** Null or bytes that are not this encoding give null. */
    public static String decode(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return new String(Base64.decode(data, Base64.NO_WRAP), UTF8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
