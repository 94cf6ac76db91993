package tv.huan.ad.db;

import android.net.Uri;

/**
 * Content URI of the table of exposures kept for a later upload, as BaseDbEx matches it.
 */
public final class AdUploadInfoBase {
	/**
	 * Must match the ad_upload path that BaseDbEx matches.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://tv.huan.ad.provider/ad_upload");
}
