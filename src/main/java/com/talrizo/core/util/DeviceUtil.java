package com.talrizo.core.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Device identity, network state and proxy settings.
 */
public class DeviceUtil {

    public static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The telephony device id where the app may read it, else the Android id.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // Without the phone-state permission this throws SecurityException; the catch then
                // leads to the Android id.
                id = tm.getDeviceId();
            }
        } catch (Exception e) {
        }
        // An empty id counts as none and falls back to the Android id too.
        return TextUtils.isEmpty(id) ? getAndroidId(context) : id;
    }

    /**
     * For reading aloud: upper case, in groups of four.
     */
    public static String formatDeviceId(String deviceId) {
        if (deviceId == null) {
            return "";
        }
        // Upper case uses the default locale.
        String id = deviceId.toUpperCase();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < id.length(); i++) {
            // A space before every fourth character after the first: abcdef12 gives ABCD EF12.
            if (i > 0 && i % 4 == 0) {
                sb.append(' ');
            }
            sb.append(id.charAt(i));
        }
        return sb.toString();
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Null when no network is active, which counts as unavailable.
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Checks only the type of the active network, not whether it is connected.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The APN name of the active mobile network, or null. */
    public static String getApn(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Extra info of the active network of any type; on Wi-Fi it is not an APN name.
        return info != null ? info.getExtraInfo() : null;
    }

    /** {host, port} of the proxy the system set for the active APN, or null when it has none. */
    public static String[] getApnProxy(String apn) {
        // The apn only decides whether to look; the proxy returned is the process-wide one for any
        // APN.
        return apn == null ? null : parseProxyAddress(systemProxy());
    }

    /** "host:port" of the system's HTTP proxy, or null. */
    public static String getProxyAddress(Context context) {
        return systemProxy();
    }

    private static String systemProxy() {
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        // A missing port means 80: host h gives h:80.
        return host + ":" + (TextUtils.isEmpty(port) ? "80" : port);
    }

    /** "host:port" as {host, port}; null when it is not in that form. */
    public static String[] parseProxyAddress(String address) {
        if (address == null) {
            return null;
        }
        // The last colon, so the port is whatever follows it.
        int colon = address.lastIndexOf(':');
        // A colon first or last means the host or the port is empty.
        if (colon <= 0 || colon == address.length() - 1) {
            return null;
        }
        return new String[] {address.substring(0, colon), address.substring(colon + 1)};
    }

    /** {MCC, MNC} of the network operator, or null when there is none. */
    public static String[] getMccMnc(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm != null ? tm.getNetworkOperator() : null;
        // MCC is 3 digits and MNC 2 or 3, so under 5 characters means no operator: 12345 gives
        // {123, 45}.
        if (op == null || op.length() < 5) {
            return null;
        }
        return new String[] {op.substring(0, 3), op.substring(3)};
    }

    /** The OpenGL ES version the device supports, as major in the high and minor in the low 16 bits. */
    public static int getGlEsVersion(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am != null ? am.getDeviceConfigurationInfo() : null;
        // 0x00020000 means 2.0 and 0x00030001 means 3.1; 0 when unknown.
        return info != null ? info.reqGlEsVersion : 0;
    }

    /** Low-memory devices skip video and fall back to images. */
    public static boolean canPlayVideo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without an ActivityManager, video is allowed.
        return am == null || !am.isLowRamDevice();
    }
}
