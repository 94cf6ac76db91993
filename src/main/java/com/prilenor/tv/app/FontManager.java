package com.prilenor.tv.app;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The typeface of the figures on the check-in poster (calories, time).
 */
public class FontManager {

    private static final FontManager instance = new FontManager();

    public static FontManager getInstance() {
        return instance;
    }

    private Typeface typeface;

    /**
     * Synchronized, so the first call creates the bold sans-serif typeface once and every later
     * call gets that same one.
     */
    public synchronized Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        }
        return typeface;
    }
}
