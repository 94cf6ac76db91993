/*
 * Sorts the active network connection into a name string and derives two views of it: a numeric
 * code and a shorter label. detect reads the active network from the connectivity service and, for
 * mobile links, refines it with the telephony network type. The constructor is private, so
 * instances come only from detect.
 */
package com.pridelix.appspeed.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.pridelix.appspeed.util.AppInfoUtil;

/**
 * Network type.
 */
public class NetworkType {

    private String mName = "Unknown";

    private NetworkType(String name) {
        mName = name;
    }

    /**
     * Detects the type of the currently active network.
     * @param  context  Context used to obtain system services
     * @return          NetworkType of the active connection, "Unknown" if none
     */
    public static NetworkType detect(Context context) {
        // If no network is active, or the active one is not connected, the result is "Unknown".
        ConnectivityManager connMgr = AppInfoUtil.getConnectivityManager(context);
        NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
        if (null != netInfo && netInfo.isConnected()) {
            switch (netInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    // Reached only for TYPE_MOBILE. Radio types not listed below fall through to
                    // "Unknown".
                    switch (AppInfoUtil.getTelephonyManager(context).getNetworkType()) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            return new NetworkType("GPRS");

                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        // 1xRTT is grouped with CDMA, so both later map to code 2 and the label
                        // "2G".
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            return new NetworkType("CDMA");

                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            return new NetworkType("EDGE");

                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            return new NetworkType("3G");

                        case TelephonyManager.NETWORK_TYPE_LTE:
                            return new NetworkType("LTE");

                        default:
                            return new NetworkType("Unknown");
                    }

                case ConnectivityManager.TYPE_WIFI:
                    return new NetworkType("WIFI");

                case ConnectivityManager.TYPE_ETHERNET:
                    return new NetworkType("ETHERNET");

                default:
                    return new NetworkType("Unknown");
            }
        } else {
            return new NetworkType("Unknown");
        }
    }

    /**
     * Codes: WIFI is 1; EDGE, GPRS and CDMA are 2; 3G is 3; LTE is 4. Everything else is 0,
     * including ETHERNET even though detect can return it.
     */
    public int getTypeCode() {
        if (mName.equals("WIFI")) {
            return 1;
        } else if (mName.equals("EDGE") || mName.equals("GPRS") || mName.equals("CDMA")) {
            return 2;
        } else if (mName.equals("3G")) {
            return 3;
        } else if (mName.equals("LTE")) {
            return 4;
        } else {
            return 0; // 0:Unknown
        }
    }

    /**
     * Collapses the three 2G names into "2G" and returns any other name unchanged, so "LTE" stays
     * "LTE" and "ETHERNET" stays "ETHERNET".
     */
    public String getSimpleName() {
        if (mName.equals("EDGE") || mName.equals("GPRS") || mName.equals("CDMA"))
            return "2G";
        else
            return mName;
    }
}
