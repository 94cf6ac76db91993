package com.talrizo.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates in local time: period keys (day "yyyyMMdd", week "YYYYww", month "yyyyMM", year "yyyy"),
 * day arithmetic and display formats.
 */
public class DateUtil {

    private static final String DAY_KEY = "yyyyMMdd";
    /**
     * YYYY is the week-based year, matching ww: late December can fall in week 01 of the next
     * year.
     */
    private static final String WEEK_KEY = "YYYYww";
    private static final String MONTH_KEY = "yyyyMM";
    private static final String YEAR_KEY = "yyyy";

    public static String format(String pattern, long time) {
        // A new formatter per call because SimpleDateFormat is not thread-safe; it uses the
        // default time zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    private static Date parse(String pattern, String text) {
        if (text == null) {
            return null;
        }
        try {
            // Parsing is lenient by default, so out-of-range fields such as month 13 roll over
            // instead of failing.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String toDayKey(long time) {
        return format(DAY_KEY, time);
    }

    public static String toDayKey(Date date) {
        return toDayKey(date.getTime());
    }

    public static String toWeekKey(long time) {
        return format(WEEK_KEY, time);
    }

    public static String toWeekKey(Date date) {
        return toWeekKey(date.getTime());
    }

    public static String toMonthKey(long time) {
        return format(MONTH_KEY, time);
    }

    public static String toMonthKey(Date date) {
        return toMonthKey(date.getTime());
    }

    public static String toYearKey(long time) {
        return format(YEAR_KEY, time);
    }

    public static String toYearKey(Date date) {
        return toYearKey(date.getTime());
    }

    /** The start of the key's day, or null when the key does not parse. */
    public static Date parseDayKey(String key) {
        return parse(DAY_KEY, key);
    }

    public static Date parseWeekKey(String key) {
        return parse(WEEK_KEY, key);
    }

    public static Date parseMonthKey(String key) {
        return parse(MONTH_KEY, key);
    }

    public static Date parseYearKey(String key) {
        return parse(YEAR_KEY, key);
    }

    /** Midnight at the start of the day holding time. */
    public static long toDayMillis(long time) {
        // Each call uses the default time zone, so the result moves when the zone changes.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Calendar days, so a day across a daylight-saving change still moves to the same hour. */
    public static long addDays(long time, int days) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // Rolls over month and year ends: January 31 plus 1 day is February 1.
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis();
    }

    public static boolean isSameDay(long time1, long time2) {
        // Two times match when their local midnights are equal.
        return toDayMillis(time1) == toDayMillis(time2);
    }

    private static boolean isToday(long time) {
        return isSameDay(time, System.currentTimeMillis());
    }

    /** A null date is not today. */
    public static boolean isToday(Date date) {
        return date != null && isToday(date.getTime());
    }

    /** Milliseconds as "mm:ss", or "h:mm:ss" from one hour up. */
    public static String formatDuration(long millis) {
        // Parts of a second are dropped: 3725000 gives 1:02:05 and 65000 gives 01:05.
        long seconds = millis / 1000;
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0) {
            // Locale.US keeps ASCII digits whatever the device locale.
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }
}
