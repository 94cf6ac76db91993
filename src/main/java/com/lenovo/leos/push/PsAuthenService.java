/*
 * Checks whether the device has a connected network and fetches login tickets from
 * PsUserServerToolkit. A ticket reply that is an error is turned into a null ticket plus an error
 * code kept in one static field. Callers request a ticket with getStData and, when it returns
 * null, read the reason with getLastError. They must do so before the next ticket request
 * overwrites that code.
 */
package com.lenovo.leos.push;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class PsAuthenService {
	/**
	 * Shared by both getStData overloads: it holds the reply text from index 5 on after an error
	 * reply, an empty string after a good ticket, and null before any request.
	 */
	private static String mErrorCode = null;

	public static final int PUSHUSER_OFFLINE = 1; // 网络无连接
	public static final int PUSHUSER_ONLINE = 2; // 已经联接网络

	/*
	 * 先检测一下网络是否连接，有网络连接才往下走
	 */
	public static int getStatus(Context context) {
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo myNetworkInfo = conMan.getActiveNetworkInfo();
		// Starts as offline, so only a non-null active network whose state is CONNECTED can turn
		// the result to online.
		int ncid = PsAuthenService.PUSHUSER_OFFLINE;
		if (myNetworkInfo == null) { // 没有网络就不去判断了
			ncid = PsAuthenService.PUSHUSER_OFFLINE;
		} else {
			NetworkInfo.State state = myNetworkInfo.getState();
			// 当前网络已连接
			if ((state != null) && (state == NetworkInfo.State.CONNECTED)) {
				ncid = PsAuthenService.PUSHUSER_ONLINE;
			}
		}
		return ncid;
	}

	/*
	 * 获取登陆票据，登陆状态无效时，应该先登陆。如果登陆失败，应该提示用户
	 */

	public static String getStData(Context context, String afKey) {
		String ticket = null;
		ticket = PsUserServerToolkit.getStData(context, afKey);
		// A reply whose first three letters equal USS in any case counts as an error; the text
		// after its first five characters becomes the error code.
		if (ticket.substring(0, 3).equalsIgnoreCase("USS")) {
			mErrorCode = ticket.substring(5);
			ticket = null;
		} else {
			mErrorCode = "";
		}
		return ticket;
	}

	/* 获取登陆票据 */
	public static String getStData(Context context, String afKey, boolean remenber) {
		String ticket;
		if (!remenber) {
			// Without the remember flag the current ticket is read; with it newStData is asked for
			// a new one. PsChannelManagement uses the second form after the server answers 401.
			ticket = PsUserServerToolkit.getStData(context, afKey);
		} else {
			ticket = PsUserServerToolkit.newStData(context, afKey);
		}

		if (ticket.substring(0, 3).equalsIgnoreCase("USS")) {
			mErrorCode = ticket.substring(5);
			ticket = null;
		} else {
			mErrorCode = "";
		}
		return ticket;
	}

	/* 获取详细错误信息 */
	public static String getLastError() {
		return mErrorCode;
	}
}
