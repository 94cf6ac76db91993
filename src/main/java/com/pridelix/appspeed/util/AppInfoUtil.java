package com.pridelix.appspeed.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.pridelix.appspeed.c.LogUtil2;
import com.albetor.android.matoid.service.mtunnel.HttpHandler;
import com.albetor.android.matoid.service.mtunnel.UdpHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

public class AppInfoUtil {

    private static final X500Principal debugCertPrincipal = new X500Principal("CN=Android Debug,O=Android,C=US");

    private static final List<String> requiredPermissions = Arrays.asList(new String[]{
            android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.INTERNET,
            android.Manifest.permission.ACCESS_NETWORK_STATE,
            android.Manifest.permission.ACCESS_WIFI_STATE,
            android.Manifest.permission.CHANGE_WIFI_STATE,
            "android.permission.GET_TASKS"
    });

    // actual class name -> expected class name, to detect renamed handler classes
    private static final Map<String, String> handlerClassNames = new HashMap<String, String>() {{
        put(HttpHandler.class.getName(), "com.albetor.android.matoid.service.mtunnel.HttpHandler");
        put(UdpHandler.class.getName(), "com.albetor.android.matoid.service.mtunnel.UdpHandler");
    }};

    public static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @SuppressWarnings("deprecation")
	public static String getFilesDirPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static String getAppLabel(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = ProcessUtil.getCurrentProcessName(context);
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            if (appInfo != null) {
                CharSequence label = pm.getApplicationLabel(appInfo);
                packageName = label.toString();
            }
        } catch (PackageManager.NameNotFoundException | SecurityException e) {
            LogUtil2.warn("MatoUtil", e.toString());
        }
        return packageName;
    }

    public static String getAppVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = ProcessUtil.getCurrentProcessName(context);
        String appVersionName = null;
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            if (info != null) {
                appVersionName = info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil2.error("MatoUtil", "Could not determine package version");
        }
        return appVersionName;
    }

    public static String getAppVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = ProcessUtil.getCurrentProcessName(context);
        String appVersionCode = null;
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            if (info != null) {
                appVersionCode = String.valueOf(info.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil2.error("MatoUtil", "Could not determine package version");
        }
        return appVersionCode;
    }

    @SuppressWarnings("deprecation")
	public static String getCpuAbi() {
        String cpu_abi = Build.CPU_ABI;
        if (cpu_abi.contains("arm")||cpu_abi.contains("ARM")) {
            cpu_abi = "arm";
        }
        return cpu_abi;
    }

    public static List<String> getSupportedAbis() {
        List<String> abis = new ArrayList<String>();
        abis.add("arm");
        abis.add("x86");
        return abis;
    }

    public static void checkPermissions(Context context) throws Exception {
        PackageManager pm = context.getPackageManager();
        for (String permission : requiredPermissions) {
            if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_DENIED) {
                throw new Exception(permission);
            }
        }
    }

    public static void checkHandlerClasses() throws Exception {
        for (Map.Entry<String, String> cn : handlerClassNames.entrySet()) {
            if (!cn.getValue().equals(cn.getKey())) {
                throw new Exception(cn.getValue());
            }
        }
    }
}
