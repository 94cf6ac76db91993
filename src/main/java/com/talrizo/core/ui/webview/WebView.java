package com.talrizo.core.ui.webview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's web view: the platform WebView.
 */
public class WebView extends android.webkit.WebView {

    /**
     * Adds nothing to the platform view; layouts can name this type instead.
     */
    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
