/*
 * Swallows touches that land on a fully transparent pixel of the current bitmap and dispatches
 * every other touch normally. The bitmap is the plain bitmap drawable or the current state of a
 * StateListDrawable.
 */
package com.talrizo.core.ui.imageview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class TransEventImageView extends ImageView {

    public TransEventImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransEventImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            Bitmap bitmap = getCurrentBitmap();
            if(bitmap != null) {
                // touches on fully transparent pixels are swallowed
                int color = bitmap.getPixel((int) event.getX(), (int) event.getY());
                if(color == 0) return true;
            }
        }catch (Exception e) {
        }
        return super.dispatchTouchEvent(event);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Any other drawable type yields null, so its touches are dispatched normally.
     */
    private Bitmap getCurrentBitmap() {
        Bitmap currentBitmap = null;
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            currentBitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof StateListDrawable) {
            StateListDrawable stateListDrawable = (StateListDrawable) drawable;
            Drawable current = stateListDrawable.getCurrent();
            if (current instanceof BitmapDrawable) {
                currentBitmap = ((BitmapDrawable) current).getBitmap();
            }
        }
        return currentBitmap;
    }

}
