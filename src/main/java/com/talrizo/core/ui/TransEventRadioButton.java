package com.talrizo.core.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RadioButton;

/**
 * Radio button that ignores touches landing on fully transparent pixels of its bitmap background,
 * so overlapping buttons with irregular shapes do not steal each other's taps.
 */
public class TransEventRadioButton extends RadioButton{
    public TransEventRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransEventRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            Bitmap bmp = getCurrentBitmap();
            // Touches on fully transparent background pixels are consumed without effect
            if (bmp != null && bmp.getPixel((int) (event.getX() / getWidth() * bmp.getWidth()), (int) (event.getY() / getHeight() * bmp.getHeight())) == 0) {
                return true;
            }

        }catch(Exception ignored){}
        // Any failure, such as coordinates outside the bitmap, falls through to normal handling.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Uses the background bitmap, or the bitmap of the current state of a state list, and returns
     * null for any other drawable.
     */
    private Bitmap getCurrentBitmap(){
        Drawable d = getBackground();
        Bitmap bmp = null;
        if (d instanceof BitmapDrawable) {
            bmp = ((BitmapDrawable) d).getBitmap();
        } else if (d instanceof StateListDrawable) {
            if (d.getCurrent() instanceof BitmapDrawable) {
                bmp = ((BitmapDrawable) d.getCurrent()).getBitmap();
            }
        }
        return bmp;
    }
}
