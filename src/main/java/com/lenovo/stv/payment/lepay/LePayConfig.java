package com.lenovo.stv.payment.lepay;

/**
 * The app's LePay merchant settings. The partner id and service name are those LePay assigns to
 * the merchant; they are not part of this source and stay placeholders.
 */
public class LePayConfig {
	public static final String partner = "YOUR_LEPAY_PARTNER";
	public static final String service = "YOUR_LEPAY_SERVICE";
	/**
	 * The charset LePayUrl encodes parameter values with.
	 */
	public static final String _input_charset = "utf-8";
}
