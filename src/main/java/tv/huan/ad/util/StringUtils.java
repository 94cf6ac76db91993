package tv.huan.ad.util;

public class StringUtils {

	/**
	 * Brand as it goes into the user agent: trimmed, with the user agent's separators and blanks
	 * replaced by '_'; null gives "".
	 */
	public static String parseStringBrand(String brand) {
		return normalize(brand);
	}

	public static String parseStringModel(String model) {
		return normalize(model);
	}

	private static String normalize(String value) {
		if (value == null) {
			return "";
		}
		// Each blank and each of # / ( ) , ; ^ becomes one '_'. For example " a/b c " gives
		// "a_b_c".
		return value.trim().replaceAll("[\\s#/(),;^]", "_");
	}
}
