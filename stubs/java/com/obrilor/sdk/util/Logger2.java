// Stand-in for the Fun (obrilor) SDK's logger.
package com.obrilor.sdk.util;

import android.util.Log;

public class Logger2 {

    public static void log(String tag, String className, String message) {
        Log.i(tag, className + ": " + message);
    }
}
