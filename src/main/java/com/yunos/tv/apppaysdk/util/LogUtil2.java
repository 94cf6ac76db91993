/*
 * Wraps Android debug, warning and error logging so that messages are written only when the static
 * flag is set or a system property enables them, checked again on every call.
 */
package com.yunos.tv.apppaysdk.util;

import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

public class LogUtil2 {

    private static boolean enabled = false;

    public static boolean isEnabled() {
        return enabled || isDebugProperty();
    }

    public static void debug(String tag, String msg) {
        if (isEnabled()) {
            Log.d(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (isEnabled()) {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (isEnabled()) {
            Log.e(tag, msg);
        }
    }

    private static boolean isDebugProperty() {
        String value = SystemProperties.get("debug" + "."+ "app.pay.sdk", "false");
        // Only the exact value "true" enables logging; an unset property defaults to "false", and
        // any other value disables it.
        return !(TextUtils.isEmpty(value) || "false".equals(value)) && "true".equals(value);
    }
}
