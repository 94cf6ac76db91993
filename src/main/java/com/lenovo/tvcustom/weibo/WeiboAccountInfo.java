package com.lenovo.tvcustom.weibo;

/**
 * The Weibo binding the Lenovo server keeps for the user (see WeiboService.parseXML); fields
 * missing from the reply stay empty.
 */
public class WeiboAccountInfo {
	/**
	 * Empty defaults let callers test with isEmpty instead of a null check.
	 */
	public String thirdsitename = "";
	public String accesstoken = "";
	public String tokensecret = "";
	public String screenname = "";
	public String uidin3rd = "";
}
