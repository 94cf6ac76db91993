package tv.huan.ad.db;

import android.net.Uri;

/**
 * Content URI of the table of boot ads, as BaseDbEx matches it.
 */
public final class AdBootInfoBase {
	/**
	 * Authority and path must match what BaseDbEx matches, or no table is found.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://tv.huan.ad.provider/boot_ad");
}
