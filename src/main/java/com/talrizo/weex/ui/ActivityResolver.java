package com.talrizo.weex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Finds the activity behind a view's context.
 */
public class ActivityResolver {

    /**
     * Unwraps context until an Activity is found; null when there is none (e.g. the application).
     */
    public static Activity findActivity(Context context) {
        // The walk ends at a context that is not a wrapper, and at a null base context, since null
        // is no instance.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
