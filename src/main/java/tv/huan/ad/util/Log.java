package tv.huan.ad.util;

/**
 * Log of the ad SDK, printed only while DEBUG is on (HuanAD.openLog / closeLog).
 */
public class Log {
	public static boolean DEBUG = false;

	public static void d(String tag, String msg) {
		if (DEBUG) {
			// String.valueOf turns a null message into "null", which android.util.Log would not
			// accept.
			android.util.Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.e(tag, String.valueOf(msg));
		}
	}
}
