/*
 * Wraps the support-library sliding pane so its open gesture can be switched off, using the pane's
 * state at the start of each gesture to decide whether it may intercept touches.
 */
package com.talrizo.core.ui.sidebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SlidingPaneLayout extends android.support.v4.widget.SlidingPaneLayout {

    public SlidingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    boolean openOnDown;

    public SlidingPaneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    boolean disableOpenGesture;

    public void setDisableOpenGesture(boolean disableOpenGesture) {
        this.disableOpenGesture = disableOpenGesture;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Sampled only on ACTION_DOWN, so one decision holds for the whole gesture even if the
            // pane opens or closes mid-drag.
            openOnDown = this.isOpen();
        }
        // A pane that started closed never intercepts while disabled, so it can't be dragged open,
        // but an open pane can still be dragged shut.
        if(!openOnDown && disableOpenGesture) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }
}
