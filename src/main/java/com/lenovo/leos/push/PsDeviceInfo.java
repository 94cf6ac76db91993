/*
 * Collects device and app facts from Android system services, Build fields, package info and the
 * display. These facts are used as request parameters by the push code. getDeviceId and
 * getDeviceidType use the same order of preference, IMEI, then serial number for one manufacturer,
 * then MAC, so the two answers match for the same device. Methods that could fail swallow
 * exceptions and return null or a fixed fallback string.
 */
package com.lenovo.leos.push;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public class PsDeviceInfo {
	/*
	 * 获取设备的imei号
	 */
	private static String getImeiAddr(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
			// The IMEI is upper-cased, and any exception leaves the result null.
			imei = imei == null ? null : imei.toUpperCase();
		} catch (Exception e) {
		}
		return imei;
	}

	/*
	 * 获取设备的sn号
	 */
	private static String getSnAddr(Context context) {
		String sno = null;
		try {
			// Build.SERIAL is read only on API levels above 8; below that the result is null.
			if (Build.VERSION.SDK_INT > 8) {
				sno = Build.SERIAL;
			}
		} catch (Exception e) {
		}
		return sno;
	}

	/*
	 * 获取设备的MAC地址
	 */
	private static String getMacAddr(Context context) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Uses the Wi-Fi MAC first. If that is null and PsUserServerToolkitL.inter is set, the
		// Ethernet MAC is used instead.
		String macAddr = wm.getConnectionInfo().getMacAddress();
		// wifi不可用使用有线网卡
		if (macAddr == null && PsUserServerToolkitL.inter != null) {
			macAddr = PsUserServerToolkitL.inter.getEthernetMacAddress();
		}
		// Colons are stripped, so aa:bb:cc becomes aabbcc.
		macAddr = macAddr == null ? null : macAddr.replace(":", "");
		return macAddr;
	}

	/*
	 * 取设备唯一标识id的类型 返回值： imei sn mac
	 */
	public static String getDeviceidType(Context context) {
		// Example: with no IMEI, a matching manufacturer and a serial other than Build.UNKNOWN,
		// the type is sn. Without a matching manufacturer it is mac, even if no MAC can be read.
		String devid = null;
		devid = getImeiAddr(context);
		if (devid != null)
			return "imei";
		/* 判断是否为联想机器，如果为联想机器，获取设备序列号 */
		String manufacturer = Build.MANUFACTURER.toLowerCase();
		if (manufacturer != null && manufacturer.indexOf("lenovo") >= 0) {
			devid = getSnAddr(context);
			if (devid != null && !devid.equalsIgnoreCase(Build.UNKNOWN)) {
				return "sn";
			}
		}
		return "mac";
	}

	/*
	 * 获取设备的标识id
	 */
	public static String getDeviceId(Context context) {
		// Keep this order in step with getDeviceidType, or the id and its reported type will
		// disagree.
		String devid = null;
		devid = getImeiAddr(context);
		if (devid != null)
			return devid;
		/* 判断是否为联想机器，如果为联想机器，获取设备序列号 */
		String manufacturer = Build.MANUFACTURER.toLowerCase();
		if (manufacturer != null && manufacturer.indexOf("lenovo") >= 0) {
			devid = getSnAddr(context);
			if (devid != null && !devid.equalsIgnoreCase(Build.UNKNOWN)) {
				return devid;
			}
		}
		devid = getMacAddr(context);
		return devid;
	}

	/*
	 * 获取当前用户的imsi号
	 */
	public static String getSubscriberId(Context context) {
		String imsi = null;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Appending an empty string turns a null IMSI into the text null.
		imsi = tm.getSubscriberId() + "";
		return imsi;
	}

	/*
	 * 获取sim卡的描述符
	 */
	public static String getSimOperator(Context context) {
		String SimOperator = null;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		SimOperator = tm.getSimOperator() + "";
		return SimOperator;
	}

	/*
	 * 获取设备的厂家
	 */
	public static String getDeviceVendor(Context context) {
		return Build.MANUFACTURER;
	}

	/*
	 * 获取设备的品牌
	 */
	public static String getDeviceBrand(Context context) {
		return Build.BRAND;
	}

	/*
	 * 获取设备的型号
	 */
	public static String getDeviceModel(Context context) {
		return Build.MODEL;
	}

	/*
	 * 获取设备操作系统名称
	 */
	public static String getOsName(Context context) {
		return "Android";
	}

	/*
	 * 获取稳定唯一的设备id例如androidid
	 */
	public static String getAndroidId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return androidId;
	}

	/*
	 * 获取操作系统的版本号
	 */
	public static String getOsVersion(Context context) {
		return Build.VERSION.RELEASE;
	}

	/*
	 * 获取SDK的版本号
	 */
	public static String getOsSdkVersion(Context context) {
		return Build.VERSION.SDK;
	}

	/*
	 * 获取api的级别
	 */
	public static String getOsApiLevel(Context context) {
		return Build.VERSION.RELEASE;
	}

	/*
	 * 获取固件版本：型号_指纹_基带版本
	 */
	public static String getFirmwareVersion(Context context) {
		// Joins model, fingerprint and radio version with underscores.
		String fmver = Build.MODEL + "_";
		fmver = fmver + Build.FINGERPRINT + "_";
		fmver = fmver + Build.RADIO;
		return fmver;
	}

	/*
	 * 获取设备的leos版本
	 */
	public static String getLeosApiLevel(Context context) {
		return Build.DISPLAY;
	}

	/*
	 * 从当前应用获取包名和版本等source描述
	 */
	public static String getSource(Context context) {
		String source = null;
		String version;

		String packageName = context.getPackageName();
		version = "unknown";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			version = pi.versionName;
		} catch (Exception e) {
		}

		source = "android:" + packageName + "-" + version;
		return source;
	}

	/*
	 * 获取当前用户的语言设置 例如 zh-cn
	 */
	public static String getLanguage(Context context) {
		String lang = null;
		Locale locale = context.getResources().getConfiguration().locale;
		lang = locale.toString().replace('_', '-');
		return lang;
	}

	// -------------------appstore
	// --------------------------------------------------------------/
	/* 获取设备的产品类别 */
	public static String getDeviceCategory(Context context) {
		return "unknown";
	}

	/* 获取设备的产品品牌 */
	public static String getDeviceFamily(Context context) {
		return "unknown";
	}

	/* 获取设备的AppStore版本 */
	public static String getAppstoreVersion(Context context) {
		String version = "unknown";

		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo("com.lenovo.leos.appstore", 0);
			version = pi.versionName;
		} catch (Exception e) {
		}
		return version;
	}

	/* 获取设备的leos版本 */
	public static String getLeosVersion(Context context) {
		String line = null;
		String version = null;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader("/etc/version.conf"), 1024);
			try {
				// Every line containing operating overwrites version, so the last matching line in
				// the file wins.
				while ((line = br.readLine()) != null) {
					if (line.indexOf("operating") != -1) {
						version = line.substring(line.indexOf(',') + 1, line.length());

					}
				}
			} finally {
				br.close();
			}
		} catch (IOException e) {
		}
		if (version != null)
			version = version.split(":")[1].substring(0, 3);
		else
			version = "unkown";
		return version;
	}

	/* 获取设备的分辩率 */
	public static String getResolution(Context context) {
		String resolution = "unkown";
		try {
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			resolution = dm.widthPixels + "*" + dm.heightPixels;
		} catch (Exception e) {
		}
		return resolution;
	}
}
