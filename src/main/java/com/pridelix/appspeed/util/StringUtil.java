package com.pridelix.appspeed.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

public class StringUtil {

    private static final Random random = new Random();

    public static String trim(String string) {
        return string == null ? null : string.trim();
    }

    public static List<String> split(String text, String regex) {
        List<String> ret = new ArrayList<String>();
        if (!TextUtils.isEmpty(text)) {
            ret = Arrays.asList(text.split(regex));
        }
        return ret;
    }

    public static Set<String> splitToSet(String text, String regex) {
        return new HashSet<String>(split(text, regex));
    }

    public static String formatTime(long time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        return format.format(date);
    }

    public static void randomSleep(int maxInSeconds) throws InterruptedException {
        if (maxInSeconds > 0) {
            int i = random.nextInt(maxInSeconds);
            Thread.sleep(i * 1000 + 1);
        }
    }
}
