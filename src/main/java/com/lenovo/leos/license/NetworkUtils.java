package com.lenovo.leos.license;

import android.content.Context;
import android.util.Log;

import com.lenovo.leos.push.PsDeviceInfo;
import com.lenovo.leos.push.PsPushHttpRequest;
import com.lenovo.leos.push.PsPushHttpReturn;
import com.lenovo.leos.push.PsServerInfo;

/**
 * Asks the Lenovo store server (realm "rapp001") for the licence of a package on this device.
 * The answer comes on a background thread: the reply body ({"license": ...}) on HTTP 200, else
 * the status or error.
 */
public class NetworkUtils {
	private static final String TAG = "LIC";
	private static final String CONTENTTYPE = "application/x-www-form-urlencoded";

	public interface INetworkResult {
		void onSuccess(String answer);

		void onError(String error);
	}

	public static void checkInstallPermissionP(final Context context, final String packageName,
			final String versionCode, final String type, final String source, final INetworkResult result) {
		// Each call starts its own thread, and the callbacks run on that thread, so UI code has to
		// post back to the main thread.
		new Thread() {
			public void run() {
				String url = PsServerInfo.queryServerUrl(context, "rapp001") + "ams/3.0/checkinstallpermission.do";
				String content = "packagename=" + packageName + "&versioncode=" + versionCode + "&type=" + type
						+ "&source=" + source + "&deviceid=" + PsDeviceInfo.getDeviceId(context)
						+ "&lang=" + PsDeviceInfo.getLanguage(context);
				PsPushHttpReturn ret = new PsPushHttpRequest(false).executeHttpPost(context, url, content, CONTENTTYPE);
				Log.i(TAG, "checkInstallPermission: " + ret.code);
				// Only 200 counts as success. Any other status, including negative codes from
				// PsPushHttpRequest, is passed as its number in text.
				if (ret.code == 200) {
					result.onSuccess(ret.body);
				} else {
					result.onError(String.valueOf(ret.code));
				}
			}
		}.start();
	}
}
