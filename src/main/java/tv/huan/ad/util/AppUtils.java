package tv.huan.ad.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;

public class AppUtils {

	public static boolean isNetworkAvailable(Context context) {
		return NetworkUtil.isNetworkAvailable(context);
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * 1010: screen width in pixels, 1020: screen height; any other key gives 0.
	 */
	public static float getWindowInfo(Context context, int key) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		if (key == 1010) {
			// Pixels from the display metrics, returned as float. On a 1920x1080 screen key 1010
			// gives 1920.0.
			return dm.widthPixels;
		} else if (key == 1020) {
			return dm.heightPixels;
		}
		return 0;
	}

	/**
	 * The Wi-Fi MAC address, or null when there is none.
	 */
	public static String getMacAddress(Context context) {
		try {
			// The application context keeps the WifiManager from holding on to an Activity.
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
			return info == null ? null : info.getMacAddress();
		} catch (Exception e) {
			return null;
		}
	}
}
