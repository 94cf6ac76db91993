package com.lenovo.stv.payment.models;

/**
 * The Lenovo ID server's answer to a request for an SMS check code.
 */
public class CheckCode {
	/**
	 * Filled by Gson; fields missing from the reply stay 0 or null.
	 */
	public int code;
	public String status;
	public String message;
}
