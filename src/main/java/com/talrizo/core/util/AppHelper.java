/*
 * Static helpers for the running app: relaunching its own launcher entry, spotting APK download
 * URLs, asking the media scanner to index a file, collecting SHA-1 fingerprints of the package's
 * signing certificates, and scrambling a long value. A fixed table pairs mail domains with web
 * mail addresses. The methods share no state; each takes a Context or reaches the app context
 * through AppManager.
 */
package com.talrizo.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;

import com.talrizo.core.app.AppManager;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class AppHelper {

    /**
     * Each row pairs a mail domain at index 0 with the web address at index 1.
     */
    public static final String[][] MAIL_SERVERS = new String[][] {
            new String[] { "qq.com", "http://mail.qq.com" },
            new String[] { "163.com", "http://mail.163.com" },
            new String[] { "sina.com", "http://mail.sina.com" },
            new String[] { "126.com", "http://mail.126.com" },
            new String[] { "sohu.com", "http://mail.sohu.com" },
            new String[] { "sina.cn", "http://mail.sina.cn" },
            new String[] { "139.com", "http://mail.139.com" },
            new String[] { "aliyun.com", "http://mail.aliyun.com" },
            new String[] { "outlook.com", "https://login.live.com" },
            new String[] { "gmail.com", "http://www.gmail.com" },
            new String[] { "189.cn", "http://mail.189.cn" },
            new String[] { "21cn.com", "http://mail.21cn.com" },
            new String[] { "yeah.net", "http://www.yeah.net" },
            new String[] { "263.net", "http://www.263.net/" },
            new String[] { "wo.cn", "http://mail.wo.cn" },
            new String[] { "sogou.com", "http://mail.sogou.com" },
            new String[] { "2980.com", "http://www.2980.com" },
            new String[] { "tom.com", "http://web.mail.tom.com" },
            new String[] { "188.com", "http://www.188.com" },
            new String[] { "hotmail.com", "http://www.hotmail.com" },
            new String[] { "vip.sina.com", "http://vip.sina.com" }, };

    @SuppressLint("WrongConstant")
    public static void startCurrentActivity(Context context) {
        Intent intent = new Intent();
        intent.setComponent(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                .getComponent());
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK is required when starting from the application context, which is not an
        // Activity; with RESET_TASK_IF_NEEDED this mirrors a launcher start, bringing an existing
        // task forward.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.getApplicationContext().startActivity(intent);
    }

    public static final boolean isApkUrl(String url) {
        // Substring test: ".apk" anywhere in the URL counts, with or without a query string; null
        // gives false.
        return url != null && (url.contains(".apk") || url.contains(".apk?"));
    }

    public static final void scanMediaFile(String path) {
        AppManager.getInstance().getAppContext()
                .sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
    }

    public static final List<String> getSignatureHashes(Context context) {
        List<String> signHashs = new ArrayList<String>();
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
        } catch (Throwable e) {
        }
        if (packageInfo == null) {
            try {
                // Without GET_SIGNATURES the signatures array is left null, so the loop below
                // throws and the outer catch returns an empty list; the same happens if both
                // lookups fail.
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        try {
            for (Signature signature : packageInfo.signatures) {
                byte[] signatureBytes = signature.toByteArray();
                try {
                    MessageDigest md = MessageDigest.getInstance("SHA1");
                    byte[] digests = md.digest(signatureBytes);
                    StringBuilder buffer = new StringBuilder();
                    for (byte d : digests) {
                        // Adding 0x100 forces three hex digits so substring(1, 3) keeps two with
                        // any leading zero: byte 0x0A gives "10a", then "0a"; each signature
                        // yields 40 lowercase hex chars.
                        buffer.append(Integer.toHexString(0x0100 + (d & 0x00FF)).substring(1, 3));
                    }
                    signHashs.add(buffer.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return signHashs;
    }

    /**
     * Shifts left 7 bits, XORs a fixed constant, then multiplies by 10 and adds value % 10; long
     * arithmetic wraps silently on overflow.
     */
    public static final long mixValue(long value){
        long v = value;
        v = (v << 7) ^ 0x29e1L;
        v = v * 10 + (value % 10);
        return v;
    }
}
