package tv.huan.ad.net;

/**
 * Gives AdsRequest the headers it sends and keeps the cookies the ad server sets, per cookie key.
 */
public interface AdsHeaderListener {

	/**
	 * Keyed by lid, so each cookie key keeps its own server cookie.
	 */
	void saveCookies(String lid, String adCookie);

	String getCookies(String lid);

	String getUserAgent();
}
