package com.talrizo.core.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Bitmap transforms.
 */
public class BitmapUtil {

    /** A new bitmap turned clockwise by the given degrees; the source is left as it is. */
    public static Bitmap rotate(Bitmap bitmap, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // filter smooths the turned pixels; for angles that are not multiples of 90 the result is
        // larger than the source.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
