/*
 * A TextView that installs the shared SpannableMovementMethod and claims a touch only when that
 * method reports a span was pressed, so other taps fall through to parent views. It reports no
 * focus and ignores all scrolling.
 */
package com.talrizo.core.ui.textview.spannable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class SpannableTextView extends TextView {

    public SpannableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setupMovementMethod(context, attrs);
    }

    public SpannableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setupMovementMethod(context, attrs);
    }

    private void setupMovementMethod(Context context, AttributeSet attrs) {
        this.setMovementMethod(SpannableMovementMethod.getInstance());
    }

    /**
     * Written by SpannableMovementMethod during super.onTouchEvent and returned right after.
     */
    boolean touchConsumed = false;

    @Override
    public boolean hasFocus() {
        return false;
    }

    @Override
    public boolean hasFocusable() {
        return false;
    }

    @Override
    public boolean hasWindowFocus() {
        return  false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return this.touchConsumed;
    }

    /**
     * These no-ops keep the text fixed when Touch tries to drag-scroll it.
     */
    @Override
    public void scrollBy(int x, int y) {
    }

    @Override
    public void scrollTo(int x, int y) {
    }

    @Override
    public void computeScroll() {
    }
}
