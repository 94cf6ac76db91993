// Stand-in for the Fun (obrilor) SDK's app and device info helper.
package com.obrilor.sdk.util;

import android.content.Context;
import android.os.Build;

public class AppInfo {

    public static String getSerialNumber(Context context) {
        return Build.SERIAL;
    }

    public static String getAppName(Context context) {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label == null ? null : label.toString();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
