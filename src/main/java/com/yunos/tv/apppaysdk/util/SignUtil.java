/*
 * Builds request signatures. Parameters are sorted by key, joined as key-value text, digested with
 * MD5, HMAC-MD5 or HMAC-SHA256 under the access key, and rendered as uppercase hex. sign is
 * signWithType without a data size. The digest helpers wrap checked exceptions and rethrow them
 * unchecked.
 */
package com.yunos.tv.apppaysdk.util;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SignUtil {

	public static String sign(Map<String, String> params, String accessKey,
			String method) {
		return signWithType(params, null, accessKey, method);
	}

	public static String signWithType(Map<String, String> params, String dataSize,
			String accessKey, String method) {
		StringBuilder sb;
		byte[] bytes;
		String sign;
		String[] keysArray = params.keySet().toArray(new String[0]);
		// Natural String order is case-sensitive, so "B" sorts before "a", unlike
		// ParamKeyComparator.
		Arrays.sort(keysArray);
		sb = new StringBuilder();

		// plain md5 wraps the parameters with the access key on both sides
		if ("md5".equals(method)) {
			sb.append(accessKey);
		}

		for (String key : keysArray) {
			String val = params.get(key);
			// isAllBlank is true only when key and value are both non-blank, so pairs with a null,
			// empty or whitespace-only value are skipped.
			if (isAllBlank(key, val)) {
				sb.append(key).append(val);
			}
		}
		if (dataSize != null) {
			sb.append(dataSize);
		}

		// Any other method, including null, falls to plain MD5 with the key appended; only "md5"
		// also gets the key prefix. Example: params {b=2, a=1}, key K and method md5 hash
		// "Ka1b2K".
		if ("hmac".equals(method)) {
			bytes = hmacMd5(sb.toString(), accessKey);
		} else if ("hmac-sha256".equals(method)) {
			bytes = hmacSha256(sb.toString(), accessKey);
		} else {
			bytes = md5Bytes(sb.append(accessKey).toString());
		}

		sign = toHexString(bytes);
		return sign;
	}

	public static boolean isAllBlank(String... strings) {
		if (strings == null || strings.length == 0) {
			return false;
		}

		boolean result = true;
		for (String string : strings) {
			// Non-short-circuit & evaluates every string; one blank or null entry makes the result
			// false.
			result = result & !isBlank(string);
		}

		return result;
	}

	public static boolean isBlank(String string) {
		if (string == null || string.length() == 0) {
			return true;
		}

		for (int i = 0; i < string.length(); i++) {
			if ((Character.isWhitespace(string.charAt(i)) == false)) {
				return false;
			}
		}

		return true;
	}

	private static byte[] hmacMd5(String dataStr, String accessKey) {
		try {
			try {
				String algorithm = "HmacMD5";
				SecretKey key = new SecretKeySpec(accessKey.getBytes("UTF-8"),
						algorithm);
				Mac mac = Mac.getInstance(key.getAlgorithm());
				mac.init(key);
				byte[] hData = mac.doFinal(dataStr.getBytes("UTF-8"));
				return hData;
			} catch (GeneralSecurityException e) {
				// Wrapped so the single catch below can rethrow it unchecked, together with an
				// unsupported-encoding failure.
				throw new IOException(e.toString());
			}
		} catch (Throwable e) {
			throw rethrowUnchecked(e);
		}
	}

	private static byte[] hmacSha256(String dataStr, String accessKey) {
		try {
			try {
				String algorithm = "HmacSHA256";
				SecretKey key = new SecretKeySpec(accessKey.getBytes("UTF-8"),
						algorithm);
				Mac mac = Mac.getInstance(key.getAlgorithm());
				mac.init(key);
				byte[] hData = mac.doFinal(dataStr.getBytes("UTF-8"));
				return hData;
			} catch (GeneralSecurityException e) {
				throw new IOException(e.toString());
			}
		} catch (Throwable e) {
			throw rethrowUnchecked(e);
		}
	}

	public static byte[] md5Bytes(String value) {
		try {
			return md5(value.getBytes("UTF-8"));
		} catch (Throwable e) {
			throw rethrowUnchecked(e);
		}
	}

	public static byte[] md5(byte[] bytes) {
		try {
			try {
				MessageDigest digester = MessageDigest.getInstance("MD5");
				return digester.digest(bytes);
			} catch (GeneralSecurityException e) {
				throw new IOException(e.toString());
			}
		} catch (Throwable e) {
			throw rethrowUnchecked(e);
		}
	}

	public static String toHexString(byte[] bytes) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			String hex = Integer.toHexString(0xFF & bytes[i]);

			// Single-digit bytes get a leading zero, so each byte yields exactly two characters:
			// 0x0A becomes "0A".
			if (hex.length() == 1) {
				builder.append("0");
			}
			builder.append(hex.toUpperCase());
		}
		return builder.toString();
	}

	// Rethrows any throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable e) throws T {
		// Declared to return RuntimeException so callers can write throw, but it always throws
		// before returning.
		throw (T) e;
	}
}
