package com.letv.core.scaleview;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Scales sizes designed for a 1920x1080 TV screen to the screen at hand.
 */
public class ScaleCalculator {
    private static final float DESIGN_WIDTH = 1920f;
    private static final float DESIGN_HEIGHT = 1080f;

    private static final ScaleCalculator INSTANCE = new ScaleCalculator();

    private ScaleCalculator() {
    }

    public static ScaleCalculator getInstance() {
        return INSTANCE;
    }

    public int scaleWidth(int width) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // The larger side is taken as the width, so metrics reported in portrait still scale
        // against a landscape TV.
        int screenWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
        // On 1280x720, 100 becomes round(100 * 1280 / 1920) = round(66.67) = 67.
        return Math.round(width * screenWidth / DESIGN_WIDTH);
    }

    public int scaleHeight(int height) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int screenHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
        return Math.round(height * screenHeight / DESIGN_HEIGHT);
    }
}
