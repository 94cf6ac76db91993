package com.letv.core.utils;

import android.view.View;
import android.view.ViewTreeObserver;

public final class ViewUtil {
    private ViewUtil() {
    }

    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // ViewTreeObserver.removeOnGlobalLayoutListener needs API level 16 or later.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
}
