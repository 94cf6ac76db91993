package com.talrizo.core.app;

/**
 * Base of the objects the app's web pages reach through WebView.addJavascriptInterface
 * (WebViewUtil.JSBridge); the @JavascriptInterface methods are the subclasses' own.
 */
public abstract class BaseJsInterface {
}
