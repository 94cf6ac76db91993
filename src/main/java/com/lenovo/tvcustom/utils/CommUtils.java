/*
 * Checks user-entered account names and passwords against simple format rules, and reports whether
 * an active network is available; each check is independent and keeps no state.
 */
package com.lenovo.tvcustom.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommUtils {

	public static boolean checkLenovoUsernameFormat(String username) {

		if (username == null || username.equals("")) {
			return false;
		} else {
			// Eleven digits starting with 1 followed by 1 to 9, e.g. "13812345678"; the other 9
			// digits are free.
			String regexPhone = "^(11|12|13|14|15|16|17|18|19)\\d{9}$";
			Matcher matcherPhone = Pattern.compile(regexPhone).matcher(username);

			if (matcherPhone.matches()) {
				return true;
			}

			String regexEmail = "^[a-zA-Z0-9-_\\.]+@([a-zA-Z0-9-]+[\\.]{1})+[a-zA-Z0-9-]+$";
			Matcher matcherEmail = Pattern.compile(regexEmail).matcher(username);

			return matcherEmail.matches();
		}
	}

	public static boolean checkLenovoPasswordFormat(String password) {

		if (password == null || password.equals("")) {
			return false;
		} else {
			// Between 4 and 20 characters, all from the bracketed class; an empty string is
			// already rejected above.
			String regex = "^[a-zA-Z0-9-_]{4,20}$";
			Matcher matcher = Pattern.compile(regex).matcher(password);
			return matcher.matches();
		}
	}

	public static boolean checkWeiboUsernameFormat(String username) {
		return checkLenovoUsernameFormat(username);
	}

	public static boolean checkWeiboPasswordFormat(String password) {

		if (password == null || password.equals("")) {
			return false;
		} else {
			// Only the length is checked, 6 to 16 characters inclusive, with no limit on which
			// characters are used.
			return password.length() >= 6 && password.length() <= 16;
		}
	}
	
	public static boolean checkNetwork(Context context){
		
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();

		// False when no network is active or the active one is not available.
		return info != null && info.isAvailable();
	}
}
