/*
 * A FrameLayout whose placement of children can be vetoed. When a LayoutFilter is set and its
 * allowLayout returns false, onLayout skips the frame layout pass, and children keep the bounds
 * they already had.
 */
package com.talrizo.core.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FakeLayout extends FrameLayout {

    public interface LayoutFilter {
        boolean allowLayout();
    }

    LayoutFilter listener;
    public LayoutFilter getListener() {
        return listener;
    }

    public void setListener(LayoutFilter listener) {
        this.listener = listener;
    }

    public FakeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FakeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // With no listener the layout always runs. Measuring still happens either way, because
        // only onLayout is filtered.
        if(listener==null ||listener.allowLayout()) {
            super.onLayout(changed, left, top, right, bottom);
        }
    }
}
