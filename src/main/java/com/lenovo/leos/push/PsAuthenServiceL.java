package com.lenovo.leos.push;

import android.content.Context;

import com.lenovo.tvcustom.lenovo.LenovoService;

/**
 * Login tickets of the Lenovo user (PsUserServerToolkitL), as PsAuthenService gives those of the
 * device account. The last ticket error is kept in one static field shared by all callers.
 */
public class PsAuthenServiceL {
	/**
	 * Written by every getStData call, so with concurrent callers it holds the outcome of
	 * whichever call wrote last.
	 */
	private static String mLastError = null;

	public static final int LENOVOUSER_LOGOUT = 1; // no Lenovo user logged in
	public static final int LENOVOUSER_LOGON = 2; // a Lenovo user is logged in

	/** hasStData is true with a ticket in stData; else stData is an error code, "cancel" or "register". */
	public interface OnAuthenListener {
		public void onFinished(boolean hasStData, String stData);
	}

	/* Whether a Lenovo user is logged in */
	public static int getStatus(Context context) {
		String isLogon = PsPushUserData.getValue(context, PsPushUserData.SID_LUSS, PsPushUserData.CONF_USSISLOGON);
		// Only the exact stored value "1" means logged in; null or any other value reads as logged
		// out.
		return "1".equals(isLogon) ? LENOVOUSER_LOGON : LENOVOUSER_LOGOUT;
	}

	public static String getUserName(Context context) {
		return PsPushUserData.getValue(context, PsPushUserData.SID_LUSS, PsPushUserData.CONF_USSUSERNAME);
	}

	/* Gets a login ticket of realm rid */
	public static String getStData(Context context, String rid) {
		return getStData(context, rid, false);
	}

	/* Gets a login ticket; renew skips the cached one and asks the server again */
	public static String getStData(Context context, String rid, boolean renew) {
		String ticket = renew ? PsUserServerToolkitL.newStData(context, rid)
				: PsUserServerToolkitL.getStData(context, rid);
		// Tickets and error codes share one string, and a "USS" prefix in any case marks an error.
		// The toolkit must return a non-null string of at least three characters.
		if (ticket.substring(0, 3).equalsIgnoreCase("USS")) {
			mLastError = ticket;
			return null;
		}
		// Empty rather than null after a success, so null still means no request has been made
		// yet.
		mLastError = "";
		return ticket;
	}

	/* Gets the ticket on a background thread and hands the result to listener there */
	public static void getStData(final Context context, final String rid, final OnAuthenListener listener,
			final boolean renew) {
		new Thread() {
			public void run() {
				String st = getStData(context, rid, renew);
				// On failure the error code is passed in place of the ticket.
				listener.onFinished(st != null, st != null ? st : mLastError);
			}
		}.start();
	}

	/* Gets the ticket, first showing the Lenovo login dialog when no user is logged in */
	public static void getStDataDialog(Context context, String rid, final OnAuthenListener listener,
			boolean renew) {
		// The listener gets LenovoService's result unchanged, and mLastError is not updated on
		// this path.
		LenovoService.getStData(context, rid, new LenovoService.OnAuthenListener() {
			@Override
			public void onFinished(boolean result, String data) {
				listener.onFinished(result, data);
			}
		}, renew);
	}

	/* The error code of the last ticket request, e.g. USS-0202; empty after a success */
	public static String getLastErrorString() {
		return mLastError;
	}
}
