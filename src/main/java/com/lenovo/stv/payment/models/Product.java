package com.lenovo.stv.payment.models;

/**
 * The order being paid, set by LenovoPayment.pay; buyer_id is the Lenovo ID account, set by the
 * sign-in screens.
 */
public class Product {
	/**
	 * Static, so these fields hold one order for the whole process; pay overwrites every field but
	 * buyer_id.
	 */
	public static String out_trade_no;
	public static String subject;
	public static String total_fee;
	public static String body;
	public static String notify_url;
	public static String third_app_id;
	public static String buyer_id;
}
