package com.lenovo.leos.pay;

/**
 * Base64 decoding of the store server's replies (standard alphabet, line breaks allowed).
 */
public class Base64 {
	public static byte[] decode(byte[] data) {
		// Throws IllegalArgumentException on input that is not valid Base64.
		return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
	}
}
