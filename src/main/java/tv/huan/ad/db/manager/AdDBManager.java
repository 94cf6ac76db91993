package tv.huan.ad.db.manager;

import android.content.ContentValues;

import java.util.List;

import tv.huan.ad.bean.AdBootInfo;
import tv.huan.ad.bean.AdUploadInfo;

/**
 * Storage of boot ads, exposures kept for later and failed exposures.
 */
public interface AdDBManager {

	List<AdBootInfo> getListBootAdInfo();

	boolean removeAllBootAdInfo();

	boolean saveListBootAdInfo(List<AdBootInfo> infoList);

	boolean saveBootAdInfo(AdBootInfo info);

	AdBootInfo getBootAdInfo(String file_name);

	boolean removeBootAdInfoByfileName(String file_name);

	boolean removeBootAdInfo(AdBootInfo info);

	List<AdUploadInfo> getListAdUploadInfo();

	boolean removeAllAdUploadInfo();

	boolean saveAdUploadInfo(AdUploadInfo info);

	boolean saveListAdUploadInfo(List<AdUploadInfo> infoList);

	/**
	 * Rows come back as raw ContentValues, not as a bean.
	 */
	List<ContentValues> getListAdUploadErrorInfo();

	/**
	 * Failed exposures are keyed by URL, since removeAdUploadErrorInfo takes only the url.
	 */
	boolean saveAdUploadErrorInfo(String url, String cookieKey);

	boolean removeAdUploadErrorInfo(String url);
}
