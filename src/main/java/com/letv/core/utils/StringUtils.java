package com.letv.core.utils;

public final class StringUtils {
    private StringUtils() {
    }

    /** True for null, empty or blank text. */
    public static boolean isStringEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** True for a value that holds nothing: null, blank, or the text "null" a server may send. */
    public static boolean equalsNull(String s) {
        // s is not null here, since isStringEmpty already returned true for null. " NULL " gives
        // true.
        return isStringEmpty(s) || "null".equalsIgnoreCase(s.trim());
    }
}
