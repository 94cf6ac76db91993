/*
 * A WebView preconfigured for the payment page. Every constructor runs the same settings setup,
 * and Enter key-downs are consumed before the input method sees them.
 */
package com.selnolix.tvpay.pay;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class PayStage extends WebView {
    public PayStage(Context context) {
        super(context);
        init();
    }

    public PayStage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PayStage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        // JavaScript is enabled only above API 16; on older releases the page scripts, including
        // the control bridge, do not run.
        if (Build.VERSION.SDK_INT > 16) {
            getSettings().setJavaScriptEnabled(true);
        }
        getSettings().setSupportZoom(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Returning true swallows Enter key-down events; key-up events and all other keys pass
        // through.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){       //处理键盘输入为ENTER回车的问题
            return true;
        }
        return super.dispatchKeyEventPreIme(event);
    }
}
