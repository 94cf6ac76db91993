package com.talrizo.core.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Numbers for display, without trailing zeros: 19.90 shows "19.9", 20.00 shows "20".
 */
public class NumberFormatUtil {

    /** At most two decimals, as prices take. */
    public static String formatNumber(Number number) {
        return formatNumber(number, 2);
    }

    public static String formatNumber(Number number, int maxDecimals) {
        if (number == null) {
            return "";
        }
        // Pattern "0" keeps at least one integer digit, so 0.5 shows "0.5". HALF_UP turns 2.125
        // into "2.13", and maxDecimals 0 gives whole numbers.
        DecimalFormat format = new DecimalFormat("0");
        format.setMaximumFractionDigits(maxDecimals);
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(number);
    }
}
