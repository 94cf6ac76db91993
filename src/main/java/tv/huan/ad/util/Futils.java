package tv.huan.ad.util;

import tv.huan.ad.boot.download.BootDownloadRunnable;

public class Futils {
	/**
	 * SDK version part of the user agent, after the package name.
	 */
	public static final String VER_NAME = "-3.0.0";

	/**
	 * The material types, each stored in its own folder.
	 */
	public static String[] getADType() {
		// A new array on each call, so a caller may change it without effect here.
		return new String[]{BootDownloadRunnable.AD_IMAGE, BootDownloadRunnable.AD_VIDEO, BootDownloadRunnable.AD_SOUND};
	}
}
