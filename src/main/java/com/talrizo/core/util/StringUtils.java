package com.talrizo.core.util;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Account input checks, the password digest sent to the server, and id lists kept as text.
 */
public class StringUtils {

    /**
     * The domain needs at least one dot, so "a@localhost" fails. Both checks trim before matching.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text.trim()).matches();
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isMobile(String text) {
        return text != null && MOBILE.matcher(text.trim()).matches();
    }

    /**
     * The form in which a password (or an open id) is sent: its MD5 digest in lower-case hex. A
     * stand-in: the digest the original server expects is not in this code. Null gives null.
     */
    public static String encryptPassword(String password) {
        if (password == null) {
            return null;
        }
        try {
            // UTF-8 bytes, so a Chinese password gives the same digest on every device.
            byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masked so that negative bytes also give two hex digits, making 32 characters in
                // all.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** "1,2, 3" as [1, 2, 3]; empty parts are skipped, a part that is not a number throws. */
    public static List<Integer> splitToIntList(String text, String separator) {
        List<Integer> list = new ArrayList<Integer>();
        if (text != null) {
            // The separator is quoted, so "." or "|" split literally. A null separator throws.
            for (String part : text.split(Pattern.quote(separator))) {
                if (part.trim().length() > 0) {
                    // A value outside the int range throws NumberFormatException as well.
                    list.add(Integer.parseInt(part.trim()));
                }
            }
        }
        return list;
    }

    /**
     * Same rules as splitToIntList, for ids beyond the int range.
     */
    public static List<Long> splitToLongList(String text, String separator) {
        List<Long> list = new ArrayList<Long>();
        if (text != null) {
            for (String part : text.split(Pattern.quote(separator))) {
                if (part.trim().length() > 0) {
                    list.add(Long.parseLong(part.trim()));
                }
            }
        }
        return list;
    }
}
