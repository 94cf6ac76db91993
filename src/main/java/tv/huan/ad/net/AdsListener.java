package tv.huan.ad.net;

import tv.huan.ad.bean.Ad;

/**
 * Result of an ad request that is parsed into an Ad.
 */
public interface AdsListener {

	void requestSuccess(Ad ad);

	void requestFail(String error);

	/**
	 * Kept apart from requestFail: the answer came but did not parse into an Ad.
	 */
	void parseJsonError(String error);
}
