/*
 * Fetches a graphic captcha image over HTTP and decodes it into a Drawable. The request URL is
 * built from the server base address registered under the name uss, plus the captcha type, a
 * source tag from the app's package name and version, and the current locale. PsPushHttpRequest
 * sends the GET request.
 */
package com.lenovo.leos.push;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.util.Locale;

/*
 * 请求图形图片验证码的接口，类似一个HTTP协议
 */

public class PsCaptServerToolkit {
	private static String getSource(Context context) {
		String source = null;
		String version;

		String packageName = context.getPackageName();
		version = "unkown";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			version = pi.versionName;
		} catch (Exception e) {
		}

		// Example: package a.b with versionName 1.2 gives android:a.b-1.2. If the package lookup
		// throws, the version stays unkown.
		source = "android:" + packageName + "-" + version;
		return source;
	}

	private static String getLang(Context context) {
		String lang = null;
		Locale locale = context.getResources().getConfiguration().locale;
		// The locale's toString form has underscores swapped for hyphens, so zh_CN becomes zh-CN.
		lang = locale.toString().replace('_', '-');
		return lang;
	}

	/*
	 * 获取验证码的接口 返回值: Drawable对象 参数：
	 * 1.context参数,需要在AndroidManifest.xml中声明访问网络<uses-permission
	 * android:name="android.permission.INTERNET"></uses-permission>
	 * 2.type 验证码类型，作为请求参数t
	 */
	public static Drawable captGetImage(Context context, String type) {
		Drawable drawLable = null;
		String url = PsServerInfo.queryServerUrl(context, "uss");
		// With no registered server address, no request is made.
		if (url == null) {
			return null;
		}

		/* 组织URL */
		url += "capt/1.2/getimage?";

		/* 请求图片 */
		url += "t=" + type;
		url += "&source=" + getSource(context);
		url += "&lang=" + getLang(context);
		PsPushHttpRequest psPushHttpRequest = new PsPushHttpRequest(false);
		PsPushHttpReturn ret = psPushHttpRequest.executeHttpGetInputStream(context, url);
		/* 如果是200，则直接生成图片 */
		if (ret.code == 200) {
			InputStream stream = ret.stream;
			drawLable = Drawable.createFromStream(stream, "");
			return drawLable;
		}
		return null;
	}
}
