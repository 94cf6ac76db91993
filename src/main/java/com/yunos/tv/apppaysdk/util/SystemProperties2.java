package com.yunos.tv.apppaysdk.util;

/**
 * Reads an Android system property, with a default when it is not set.
 */
public class SystemProperties2 {

    public static String get(String key, String def) {
        // A hidden platform class, reachable only where the build exposes
        // android.os.SystemProperties.
        return android.os.SystemProperties.get(key, def);
    }
}
