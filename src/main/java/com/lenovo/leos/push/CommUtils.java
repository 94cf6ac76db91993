/*
 * Static helpers that check login input formats and whether any network is available. The user
 * name must be either a mobile-number pattern or an e-mail pattern, the password must match one
 * character-class pattern, and the network check asks ConnectivityManager for the active network.
 */
package com.lenovo.leos.push;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Pattern;

public class CommUtils {
	/**
	 * judge is phone number or email
	 * 
	 * @param username
	 * @return boolean
	 */
	public static boolean checkLenovoUsernameFormat(String username) {
		if (null == username || username.equals("")) {
			return false;
		}
		// Eleven digits starting with 13, 14, 15 or 18: "13812345678" passes, "12812345678" and a
		// 10-digit "1381234567" fail.
		String regex = "^(13|14|15|18)\\d{9}$";
		Pattern p = Pattern.compile(regex);
		if (p.matcher(username).matches()) {
			return true;
		}
		
		regex = "^[a-zA-Z0-9-_\\.]+@([a-zA-Z0-9-]+[\\.]{1})+[a-zA-Z0-9-]+$";
		p = Pattern.compile(regex);
		if (p.matcher(username).matches()) {
			return true;
		}

		return false;
	}

	public static boolean checkLenovoPasswordFormat(String password){
		if (null == password || password.equals("")) {
			return false;
		}
		// Length must be 4 to 20, so "abc" fails and "abcd" passes; empty or null input is
		// rejected before this point.
		String regex = "^[a-zA-Z0-9-_]{4,20}$";
		Pattern p = Pattern.compile(regex);
		if (p.matcher(password).matches()) {
			return true;
		}
		return false;
	}
	/**
	 * 是否有可用的活动网络
	 * @return
	 */
	public static boolean checkNetwork(Context ctx) {
		ConnectivityManager conn = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no active network, which is reported as false.
		NetworkInfo netInfo = conn.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isAvailable()) {
			return true;
		}
		return false;
	}

}
