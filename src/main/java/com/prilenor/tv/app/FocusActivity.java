package com.prilenor.tv.app;

import android.view.View;

/**
 * A TV screen that draws the focus frame over the selected view (BaseActivityTV) and hands touch
 * events to the fragments that registered for them.
 */
public interface FocusActivity {

    /**
     * An interceptor is offered each touch event before the views; remove it with
     * removeTouchInterceptor when its fragment goes.
     */
    void addTouchInterceptor(TouchInterceptor interceptor);

    void removeTouchInterceptor(TouchInterceptor interceptor);

    /**
     * The focus frame, which sits over the selected view.
     */
    View getFocusView();

    void startViewFocus(View view);

    void startViewFocusNoShadow(View view);

    void clearFocus();

    void onFocusGained(FocusEvent event);

    void onFocusLost(FocusEvent event);
}
