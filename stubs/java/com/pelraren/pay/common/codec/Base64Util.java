// Stand-in for the Pelraren pay SDK's Base64 codec.
package com.pelraren.pay.common.codec;

import android.util.Base64;

public class Base64Util {

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
