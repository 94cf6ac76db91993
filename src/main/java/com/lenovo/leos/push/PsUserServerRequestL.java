package com.lenovo.leos.push;

import android.content.Context;

/**
 * Lenovo user account requests to the authentication server (realm "uss"): register, SMS check
 * code, login ticket (TGT), ticket renewal, service tickets (ST), password change and reset,
 * logout. The user's tickets are kept under the "LenovoUser" section of PsPushUserData, as
 * PsUserServerToolkitL stores them.
 */
public class PsUserServerRequestL
{
	private static final String CONTENTTYPE = "application/x-www-form-urlencoded";

	/**
	 * One request object shared by every call of this class, from any thread.
	 */
	private static PsPushHttpRequest mRequest = new PsPushHttpRequest(true);

	/** Posts to the "uss" server, retrying HTTPS once and then falling back to HTTP as PsUserServerRequest does. */
	private static PsPushHttpReturn post(Context context, String path, String content)
	{
		// path is relative to the "uss" server URL, e.g. "authen/1.2/tgt/get".
		String sHttpUrl = PsServerInfo.queryServerUrl(context, "uss") + path;
		PsPushHttpReturn sHttpReturn;
		if (sHttpUrl.startsWith("https://")) {
			sHttpReturn = mRequest.executeHttpsPost(context, sHttpUrl, content, CONTENTTYPE);
			// Only one retry; the second result is returned whatever it is.
			if (sHttpReturn.code == -1) {
				sHttpReturn = mRequest.executeHttpsPost(context, sHttpUrl, content, CONTENTTYPE);
			} else if (sHttpReturn.code == -2) {
				// The same URL is passed to executeHttpPost.
				sHttpReturn = mRequest.executeHttpPost(context, sHttpUrl, content, CONTENTTYPE);
			}
		} else {
			sHttpReturn = mRequest.executeHttpPost(context, sHttpUrl, content, CONTENTTYPE);
		}
		return sHttpReturn;
	}

	/** The server's USS-xxxx fault code of a failed request, or USS-0 plus the HTTP status. */
	private static String fault(Context context, PsPushHttpReturn sHttpReturn)
	{
		String sFaultString = PsXmlDataToolkit.parseFault(context, sHttpReturn.reader);
		// Without a USS-prefixed fault in the body the status is used instead: 500 gives USS-0500,
		// and -1 gives USS-0-1.
		if (sFaultString == null || !sFaultString.substring(0, 3).equalsIgnoreCase("USS"))
			return new StringBuilder("USS-0").append(sHttpReturn.code).toString();
		return sFaultString;
	}

	/** 0 on success, else the number of the error code (USS-0101 gives 101). */
	private static int result(Context context, PsPushHttpReturn sHttpReturn)
	{
		// Callers test for 0, so only 200 counts as success.
		if (sHttpReturn.code == 200)
			return 0;
		try {
			// substring(5) drops "USS-0": USS-0101 gives 101, and USS-0-1 gives -1. Text that is
			// not a number falls back to the raw HTTP status.
			return Integer.valueOf(fault(context, sHttpReturn).substring(5));
		} catch (NumberFormatException e) {
			return sHttpReturn.code;
		}
	}

	/**
	 * Begins with '&', so it has to follow at least one other field.
	 */
	private static String common(Context context)
	{
		return new StringBuilder("&source=").append(PsDeviceInfo.getSource(context))
			.append("&lang=").append(PsDeviceInfo.getLanguage(context)).toString();
	}

	public static int registerAccount(Context context, String username, String password,
			String certificate, String clientIP)
	{
		// Values go into the body as given, so any form encoding is up to the caller.
		String sPostContent = new StringBuilder("username=").append(username)
			.append("&password=").append(password)
			.append("&certificate=").append(certificate)
			.append("&clientip=").append(clientIP)
			.append(common(context)).toString();
		return result(context, post(context, "accounts/1.2/user/new", sPostContent));
	}

	public static int getVerifyInfo(Context context, String msisdn, String language)
	{
		// Takes the language from the argument rather than the device, which is why common() is
		// not used here.
		String sPostContent = new StringBuilder("msisdn=").append(msisdn)
			.append("&source=").append(PsDeviceInfo.getSource(context))
			.append("&lang=").append(language).toString();
		return result(context, post(context, "accounts/1.2/msisdn/verifycode", sPostContent));
	}

	/**
	 * Logs the user in. Returns "TGT:TTL", or an error code such as USS-0101.
	 */
	public static String getTgtData(Context context, String username, String password)
	{
		String sDeviceId = PsDeviceInfo.getDeviceId(context);
		String sPostContent = new StringBuilder("username=").append(username)
			.append("&password=").append(password)
			.append("&deviceidtype=").append(PsDeviceInfo.getDeviceidType(context))
			.append("&deviceid=").append(sDeviceId)
			.append(common(context)).toString();
		PsPushHttpReturn sHttpReturn = post(context, "authen/1.2/tgt/get", sPostContent);
		if (sHttpReturn.code != 200)
			return fault(context, sHttpReturn);
		String retMsg = PsXmlDataToolkit.parseTgtData(sHttpReturn.reader);
		// A 200 reply whose body cannot be parsed gives USS-0200.
		return retMsg == null ? "USS-0200" : retMsg;
	}

	/**
	 * Renews the stored TGT of the Lenovo user. Returns "TGT:TTL" or an error code.
	 */
	public static String getNewTgtData(Context context)
	{
		String sEncodedTgtData = PsPushUserData.getValue(context, "LenovoUser", "TgtData");
		// With no stored TGT the user is not logged in, and USS-0202 is returned without a network
		// request.
		if (sEncodedTgtData == null)
			return "USS-0202";
		String sPostContent = new StringBuilder("lpstgt=").append(sEncodedTgtData)
			.append(common(context)).toString();
		PsPushHttpReturn sHttpReturn = post(context, "authen/1.0/tgt/renew", sPostContent);
		if (sHttpReturn.code != 200)
			return fault(context, sHttpReturn);
		String retMsg = PsXmlDataToolkit.parseNewTgtData(sHttpReturn.reader);
		return retMsg == null ? "USS-0200" : retMsg;
	}

	/**
	 * Gets a service ticket of realm szRealm with the Lenovo user's TGT. Returns
	 * "ST:TTL[:TGT:TTL]" or an error code.
	 */
	public static String getStData(Context context, String szRealm)
	{
		String sEncodedTgtData = PsPushUserData.getValue(context, "LenovoUser", "TgtData");
		if (sEncodedTgtData == null)
			return "USS-0202";
		// A GET with the TGT and realm in the query string; it uses the same HTTPS retry and HTTP
		// fallback as post().
		String sHttpUrl = new StringBuilder(String.valueOf(PsServerInfo.queryServerUrl(context, "uss")))
			.append("authen/1.2/st/get?")
			.append("lpstgt=").append(sEncodedTgtData)
			.append("&realm=").append(szRealm)
			.append(common(context)).toString();
		PsPushHttpReturn sHttpReturn;
		if (sHttpUrl.startsWith("https://")) {
			sHttpReturn = mRequest.executeHttpsGet(context, sHttpUrl);
			if (sHttpReturn.code == -1) {
				sHttpReturn = mRequest.executeHttpsGet(context, sHttpUrl);
			} else if (sHttpReturn.code == -2) {
				sHttpReturn = mRequest.executeHttpGet(context, sHttpUrl);
			}
		} else {
			sHttpReturn = mRequest.executeHttpGet(context, sHttpUrl);
		}
		if (sHttpReturn.code != 200)
			return fault(context, sHttpReturn);
		return PsXmlDataToolkit.parseSTData(sHttpReturn.reader);
	}

	public static int setPasswdInfo(Context context, String oldPasswd, String newPasswd)
	{
		String sPostContent = new StringBuilder("lpstgt=").append(PsPushUserData.getValue(context, "LenovoUser", "TgtData"))
			.append("&oldpassword=").append(oldPasswd)
			.append("&newpassword=").append(newPasswd)
			.append(common(context)).toString();
		return result(context, post(context, "accounts/1.2/password/set", sPostContent));
	}

	public static int forgetPassword(Context context, String msisdn, String password, String certificate)
	{
		String sPostContent = new StringBuilder("msisdn=").append(msisdn)
			.append("&password=").append(password)
			.append("&certificate=").append(certificate)
			.append(common(context)).toString();
		return result(context, post(context, "accounts/1.2/password/reset", sPostContent));
	}

	/** Tells the server to drop the user's TGT; the local cache is cleared by the caller. */
	public static int logout(Context context)
	{
		String sEncodedTgtData = PsPushUserData.getValue(context, "LenovoUser", "TgtData");
		// With no stored TGT there is nothing to drop, so this reports success without contacting
		// the server.
		if (sEncodedTgtData == null)
			return 0;
		String sPostContent = new StringBuilder("lpstgt=").append(sEncodedTgtData)
			.append(common(context)).toString();
		return result(context, post(context, "authen/1.2/tgt/logout", sPostContent));
	}
}
