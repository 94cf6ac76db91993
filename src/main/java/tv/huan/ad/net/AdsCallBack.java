package tv.huan.ad.net;

import tv.huan.ad.bean.AdContentStyle;

/**
 * Result of a third-party (video) ad request: the material kind and URL, or the failure.
 */
public interface AdsCallBack {

	/**
	 * The style tells which kind of material the URL points to.
	 */
	void requestSuccess(AdContentStyle style, String url);

	/**
	 * Gets the exception itself, where AdsListener only gets a message.
	 */
	void requestFail(Exception e);
}
