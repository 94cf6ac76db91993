package com.pridelix.appspeed.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

public class NetworkUtil2 {
    public static String getMacAddress2(Context context) {
        //根据/sys/class/net/eth0/address文件获取mac地址
        String mac = FileUtil.readFileToString("/sys/class/net/eth0/address");
        if (mac != null) {
            return mac;
        }
        //根据/sys/class/net/wlan0/address文件获取mac地址
        mac = FileUtil.readFileToString("/sys/class/net/wlan0/address");
        if (mac != null) {
            return mac;
        }
        //根据wifi管理器获取mac地址
        WifiManager wm = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wm.isWifiEnabled()) {
            mac = wm.getConnectionInfo().getMacAddress();//有wifi的情况下获取
        } else {
            wm.setWifiEnabled(true);
            mac = wm.getConnectionInfo().getMacAddress();//临时打开wifi
            wm.setWifiEnabled(false);
        }
        return mac == null ? "unknown" : mac;
    }

    public static boolean isProxyEnabled() {
        return !TextUtils.isEmpty(System.getProperty("http.proxyHost")) || !TextUtils.isEmpty(System.getProperty("https.proxyHost"));
    }
}
