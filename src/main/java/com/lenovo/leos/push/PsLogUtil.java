package com.lenovo.leos.push;

import android.content.Context;
import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Debug switch and message log of the push SDK. The level is 1 when the "RK_PUSHSDK" log tag is
 * enabled for DEBUG (setprop log.tag.RK_PUSHSDK DEBUG), else 0; messages are appended to
 * files/pushsdk.log only at level 1 or more.
 */
public class PsLogUtil {
	private final static String TAG = "RK_PUSHSDK";
	private final static String LOG_FILE = "pushsdk.log";

	public static int getDebugLevel(Context context) {
		// The context is not used. The level comes only from the log tag property, read on every
		// call, so changing it takes effect without a restart.
		return Log.isLoggable(TAG, Log.DEBUG) ? 1 : 0;
	}

	/**
	 * Synchronized so that writers in this process do not interleave lines.
	 */
	public static synchronized void appendMessage(Context context, String tag, String message) {
		if (getDebugLevel(context) <= 0) {
			return;
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		FileWriter writer = null;
		try {
			// true appends; the file in the app's files directory is created on the first write.
			writer = new FileWriter(context.getFileStreamPath(LOG_FILE), true);
			writer.write(time + " " + tag + ": " + message + "\n");
		} catch (IOException e) {
			Log.w(TAG, "appendMessage(): " + e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
