/*
 * Drops touches that land on a transparent pixel of a bitmap background. dispatchTouchEvent maps
 * the touch point onto the bitmap and, on a match, reports the event handled without passing it to
 * children or to this view's own touch handling.
 */
package com.talrizo.core.ui.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TransEventFrameLayout extends FrameLayout {


    public TransEventFrameLayout(@NonNull Context context) {
        super(context);
    }

    public TransEventFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TransEventFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            Bitmap bm = getCurrentBitmap();
            if (bm != null) {
                // The point is scaled from view size to bitmap size, so x 150 in a 200-wide view
                // on a 100-wide bitmap reads column 75. This check runs for every event of a
                // gesture.
                int pixel = bm.getPixel((int) (event.getX() / getWidth() * bm.getWidth()),
                        (int) (event.getY() / getHeight() * bm.getHeight()));
                // Color.TRANSPARENT is 0, so only a pixel whose alpha and colour channels are all
                // zero matches.
                if (pixel == Color.TRANSPARENT) return true;
            }
        }catch (Exception e){}

        // Any failure in the lookup, such as a point that maps outside the bitmap, falls back to
        // normal dispatch.
        return super.dispatchTouchEvent(event);

    }

    /**
     * This returns the bitmap of a BitmapDrawable background, or of a StateListDrawable's current
     * state when that state is a bitmap. Anything else gives null.
     */
    private Bitmap getCurrentBitmap() {
        Drawable bg = getBackground();
        if (bg instanceof BitmapDrawable) {
            return ((BitmapDrawable) bg).getBitmap();
        } else if (bg instanceof StateListDrawable) {
            Drawable cr = ((StateListDrawable) bg).getCurrent();
            if (cr instanceof BitmapDrawable) {
                return ((BitmapDrawable) cr).getBitmap();
            }
        }
        return null;
    }
}
