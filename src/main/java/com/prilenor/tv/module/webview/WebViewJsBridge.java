/*
 * Adapts the shared WebView JavaScript bridge by passing the host context and view to the base
 * class, while leaving the title, action and navigation callbacks as empty no-ops.
 */
package com.prilenor.tv.module.webview;

import android.webkit.WebView;

import com.talrizo.core.app.HostContext;
import com.talrizo.core.util.WebViewUtil;

public class WebViewJsBridge extends WebViewUtil.JSBridge {
    public WebViewJsBridge(HostContext hostContext, WebView webView) {
        super(hostContext, webView);
    }

    @Override
    public void setTitle(String title) {
    }

    @Override
    public void handleAction(String event) {
    }

    @Override
    public void popToRoot() {
    }

    @Override
    public void popAllWebView() {
    }

}
