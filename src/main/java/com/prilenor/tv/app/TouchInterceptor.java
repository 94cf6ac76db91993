package com.prilenor.tv.app;

import android.view.MotionEvent;

/**
 * Gets the touch events of a FocusActivity before its views do (BaseGridFragmentTV maps them onto
 * its grid).
 */
public interface TouchInterceptor {

    /**
     * @return true when the event was consumed
     */
    boolean intercept(MotionEvent ev);
}
