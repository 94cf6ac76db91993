// Stand-in for the Selnolix (kkpay) SDK's logger.
package com.selnolix.tvpay.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "kkpay";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
