/*
 * Shifts the image vertically in proportion to how far its centre sits from the screen's vertical
 * centre, creating a parallax effect. The shift is recomputed on scroll, layout and drawable
 * changes. The scroll listener is registered on attach and removed on detach.
 */
package com.talrizo.core.ui.imageview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.talrizo.core.util.ViewUtil2;

public class UpDownParallaxImageView extends LazyLoadingImageView implements ViewTreeObserver.OnScrollChangedListener {
    private int screenHeight;
    private int topBound;
    private int bottomBound;

    public UpDownParallaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScreenBounds(context);
    }

    public UpDownParallaxImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScreenBounds(context);
    }

    private void initScreenBounds(Context context) {
        screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        // Both margins are 0, so the bounds span the whole display: top 0, bottom screenHeight.
        int topMargin = 0;
        int bottomMargin = 0;
        topBound = ViewUtil2.dpToPx(context, topMargin);
        bottomBound = screenHeight - ViewUtil2.dpToPx(context, bottomMargin);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnScrollChangedListener(this);
    }

    public void updateParallax() {
        Drawable drawable = getDrawable();
        if (drawable == null
                || (drawable instanceof BitmapDrawable && (((BitmapDrawable) drawable).getBitmap()) == null)) {
            return;
        }
        if (getParent() == null || bottomBound - topBound == 0) {
            setTranslationY(0);
            return;
        }
        // Holds half the view height.
        int viewHeight = getHeight() >> 1;
        int viewY = getTopInScreen();
        int viewCentreY = viewY + viewHeight;
        // Example: view 600 tall, parent 400, screen 2000, centre at 1500. The factor is (600 −
        // 400) >> 1 = 100 times (1500 − 1000) / (2000 + 600), about 19.2 px. A view fully outside
        // the bounds keeps its previous translation.
        if (viewCentreY + viewHeight > topBound && viewCentreY - viewHeight < bottomBound) {
            // shift by the half height difference to the parent, scaled by the distance from the screen centre
            setTranslationY((getHeight() - ((View) getParent()).getHeight() >> 1)
                    * ((float) (viewCentreY - (screenHeight >> 1)) / (bottomBound - topBound + getHeight())));
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateParallax();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateParallax();
    }

    public int getTopInScreen() {
        // Location in the window, not the screen, is what is compared with the display-based
        // bounds.
        int l[] = new int[2];
        this.getLocationInWindow(l);
        return l[1];
    }

    @Override
    public void onScrollChanged() {
        updateParallax();
    }
}
