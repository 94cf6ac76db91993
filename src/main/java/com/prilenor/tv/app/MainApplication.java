/*
 * Application entry point. onCreate registers the app as AppInfo with AppManager, starts the core
 * and Weex, then initialises at most one channel-specific SDK. Which SDK is chosen depends on
 * AppConfig flags checked in a fixed order. The rest answers AppInfo with fixed values and a
 * lazily cached version name. A MAC lookup, used for the Huan ad SDK, tries eth0, then Wi-Fi, then
 * a fallback.
 */
package com.prilenor.tv.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.pridelix.appspeed.core.AppFlow;
import com.pridelix.appspeed.core.WsException;
import com.dangbei.euthenia.manager.DangbeiAdManager;
import com.talrizo.core.app.AppInfo;
import com.talrizo.core.app.AppManager;
import com.talrizo.weex.WeexInitializer;
import com.letv.tvos.intermodal.LeIntermodalSdk;

import java.net.NetworkInterface;
import java.util.Collections;

import tv.huan.ad.sdk.HuanAD;

public class MainApplication extends Application implements AppInfo {

    private AppManager appManager;

    private static MainApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // The static instance is set before any other startup work.
        instance = this;

        // AppManager gets the app before the core starts: the caches that initCore opens take
        // their folders from its context.
        appManager = AppManager.getInstance().setAppInfo(this);

        Navigator.initCore(this);

        WeexInitializer.init(this);

        // This is an else-if chain, so the first matching flag wins. A build that is both the
        // Dangbei Ali build and a Dangbei channel initialises with "alidb", not the channel name.
        if(AppConfig.getInstance().isDangbeiAli()) {
            DangbeiAdManager.init(this, "YOUR_DANGBEI_APP_KEY", "YOUR_DANGBEI_APP_SECRET", "alidb");
        }else if(AppConfig.getInstance().isDangbeiChannel()) {
            DangbeiAdManager.init(this, "YOUR_DANGBEI_APP_KEY", "YOUR_DANGBEI_APP_SECRET", AppManager.getInstance().getChannel());
        }else if(AppConfig.getInstance().isHuanChannel()) {
            // Failures from the Huan ad SDK are swallowed so startup continues without it.
            try {
                HuanAD.getInstance().init(Build.BRAND, Build.MODEL, getMac(), this);
                HuanAD.getInstance().setFormalServer(true);
            }catch(Exception e) {}
        }else if(AppConfig.getInstance().isLetv()) {
            LeIntermodalSdk.getInstance().setDebug(false);
            LeIntermodalSdk.getInstance().init(this);
        } else if(AppConfig.getInstance().isAppSpeed()) {
            // The AppFlow start is also allowed to fail silently.
            try {
                AppFlow.autoStart(this, "YOUR_APPSPEED_APP_ID");
            } catch (WsException e) {
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can load
        // during startup.
        MultiDex.install(this);
    }

    private String versionName;
    @Override
    public String getVersionName() {
        // The version name is cached after the first successful lookup. If the lookup fails it
        // stays null, and the next call tries again.
        if(versionName == null) {
            try {
                versionName = getPackageManager().getPackageInfo(getPackageName(),0).versionName;
            } catch (Exception e) {
            }
        }
        return versionName;
    }

    @Override
    public String getPlatform() {
        // The platform is the entry at index 1 of YOGA_PLATFORMS.
        return YOGA_PLATFORMS[1];
    }

    @Override
    public String getVariant() {
        return "osyg";
    }

    @Override
    public String getAppName() {
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    @Override
    public boolean isTv() {
        return true;
    }

    @Override
    public boolean isYoga() {
        return true;
    }

    @Override
    public boolean isOnline() {
        return true;
    }

    @Override
    public boolean userServerToAuth() {
        return true;
    }

    @SuppressLint("DefaultLocale")
    public String getMac() {
        // The MAC comes from eth0 first. The result has its colons removed and is lowercased, so
        // "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff".
        String rst = getNetworkMac("eth0");

        // getNetworkMac returns "" rather than null when it finds nothing, which is why both cases
        // fall back to Wi-Fi.
        if (rst == null || "".equals(rst)) {
            rst = getWifiMac(this);
        }

        // The fallback applies only when Wi-Fi gives null; an empty Wi-Fi string passes through
        // unchanged.
        if (rst == null)
            rst = "fffffffffff0";

        return rst.replace(":", "").toLowerCase();
    }

    private String getNetworkMac(String name) {
        String rst = "";
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // With a null name every interface matches, and the last one with an address
                // overwrites rst.
                if (name != null && !networkInterface.getName().equalsIgnoreCase(name))
                    continue;

                byte[] mac = networkInterface.getHardwareAddress();
                if (mac == null) {
                    // A matching interface with no hardware address ends the search at once with
                    // "".
                    return "";
                }
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < mac.length; i++) {
                    // Each byte is written as two uppercase hex digits followed by a colon, and
                    // the trailing colon is then removed.
                    stringBuilder.append(String.format("%02X:", mac[i]));
                }
                if (stringBuilder.length() > 0) {
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                }
                rst = stringBuilder.toString();
            }
        }catch(Exception e) {
        }
        // Any exception during enumeration returns whatever was gathered so far, often "".
        return rst;
    }

    private String getWifiMac(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        if (info != null) {
            return info.getMacAddress();
        }
        return null;
    }

}
