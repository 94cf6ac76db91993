package com.lenovo.stv.payment.utils;

import java.util.regex.Pattern;

public class Util {
	/** Mainland mobile numbers: 11 digits starting with 1 and a second digit from 1 to 9. */
	private static final Pattern MOBILE = Pattern.compile("^1[1-9]\\d{9}$");

	public static boolean isMobileNO(String number) {
		// Null gives false. "13800000000" matches; "10800000000" and a 10-digit number do not.
		return number != null && MOBILE.matcher(number).matches();
	}
}
