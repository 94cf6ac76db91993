package tv.huan.ad.db;

import android.net.Uri;

/**
 * Content URI of the table of failed exposures to send again, as BaseDbEx matches it.
 */
public final class AdUploadErrorInfoBase {
	/**
	 * Must match the ad_upload_error path that BaseDbEx matches.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://tv.huan.ad.provider/ad_upload_error");
}
