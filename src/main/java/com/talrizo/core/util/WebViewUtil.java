/*
 * Wires an Android WebView to its hosting screen. attach builds a WebViewController, binds a
 * JSBridge that page scripts call, sets an optional URL interceptor, then configures settings,
 * clients and listeners before firing the ready callback. The controller and the bridge hold the
 * host context and the WebView only through weak references, so bridge methods fetch them first
 * and return quietly once they are gone. The WebViewClient copies each starting page's URL into
 * the bridge, and getToken checks that URL through isServerPage so the session token reaches only
 * hosts of the current server configuration.
 */
package com.talrizo.core.util;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.HostContext;
import com.talrizo.core.bean.ServerConfig;
import com.talrizo.core.cache.server.ServerConfigManager;
import com.talrizo.core.config.UserSession;

import java.io.File;
import java.lang.ref.WeakReference;

public class WebViewUtil {
    /**
     * Order matters here: bindBridge runs before configure because configure's onPageStarted
     * writes pageUrl into whichever jsBridge is set at that moment. A null bridge or interceptor
     * is accepted and simply skipped. Page-state listeners are not set here; callers add them
     * through setPageListener on the returned controller.
     */
    public static final WebViewController attach(HostContext hc, WebView webView, JSBridge bridge, UrlInterceptor ui, WebViewReadyCallback webViewReadyCallback) {
        WebViewController wvc = new WebViewController(hc, webView);
        wvc.bindBridge(bridge);
        wvc.setUrlInterceptor(ui);
        wvc.configure(hc, webView, webViewReadyCallback);
        return wvc;
    }

    /**
     * Resumes the WebView first and only then calls the page's onWebViewResume function, so the
     * script runs against a resumed view. Each step swallows its own errors, so a missing page
     * function or a failing view call does not stop the other step.
     */
    public static void resumeWebView(WebView webView){
        if(webView != null) {
            try {
                webView.onResume();
            } catch(Throwable e) {
            }
        }

        if(webView != null) {
            try {
                webView.loadUrl("javascript:onWebViewResume()");
            }catch(Throwable e){};
        }
    }

    /**
     * Mirror of resumeWebView in reverse order: the page's onWebViewPause runs while the view is
     * still live, then the WebView itself is paused. A null view makes both steps no-ops.
     */
    public static void pauseWebView(WebView webView){
        if(webView != null) {
            try {
                webView.loadUrl("javascript:onWebViewPause()");
            } catch(Throwable e) {
            }
        }
        if(webView != null) {
            try {
                webView.onPause();
            } catch (Throwable e) {
            }
        }
    }

    /** Whether the page is on a host of the current server, whose pages are the app's own. */
    static boolean isServerPage(String url) {
        ServerConfig server = ServerConfigManager.getInstance().getCurrentServer();
        String host = url != null ? Uri.parse(url).getHost() : null;
        if (server == null || host == null) return false;
        // Each of the ten configured service addresses is skipped when null. An address whose
        // parse yields no host can never equal the non-null page host.
        for (String service : new String[]{server.getBase(), server.getServiceUser(), server.getServiceInfo(), server.getServiceVideo(), server.getServiceSns(),
                server.getServiceEc(), server.getServicePoint(), server.getServiceAdv(), server.getServiceAuth(), server.getServiceMall()}) {
            if (service != null && host.equalsIgnoreCase(Uri.parse(service).getHost())) return true;
        }
        return false;
    }

    /**
     * Base for the object that page JavaScript calls; subclasses supply the title and navigation
     * actions through the four abstract methods. The WebView invokes JavascriptInterface methods
     * on a background thread, not on the UI thread.
     */
    public abstract static class JSBridge extends com.talrizo.core.app.BaseJsInterface{
        /**
         * Weak references let the activity and the WebView be collected while a page still holds
         * the bridge, so both accessors below may return null.
         */
        WeakReference<HostContext> contextRef;
        WeakReference<WebView> webViewRef;
        /** The page that started loading last, as the WebViewController saw it on the UI thread. */
        volatile String pageUrl;

        WebView getWebView() {
            return webViewRef.get();
        }
        HostContext getContext() {
            return contextRef.get();
        }

        public JSBridge(HostContext context, WebView webView) {
            contextRef = new WeakReference<>(context);
            webViewRef = new WeakReference<>(webView);
        }

        /**
         * Always returns true, so a page can call it to check that the bridge is present.
         */
        @JavascriptInterface
        public boolean isRockFit(){
            return true;
        }

        /**
         * Goes back in the WebView's history when there is any. With no history left, or once the
         * WebView has been collected, it finishes the host activity instead. That way the page's
         * back control closes the screen.
         */
        @JavascriptInterface
        public void back() {
            try {
                WebView webView = getWebView();
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    HostContext hostContext = getContext();
                    if (hostContext == null)
                        return;
                    hostContext.getActivity().finish();
                }
            } catch (Throwable e) {
            }
        }

        @JavascriptInterface
        public void exitAppFtFtFt() {
            // Passes an empty array of exempt classes to the app manager.
            AppManager.getInstance().finishActivitiesExcept(new Class[0]);
        }

        @JavascriptInterface
        public void close(){
            try{
                HostContext hostContext = getContext();
                if(hostContext == null) return;
                hostContext.getActivity().finish();
            }catch(Throwable e){
            }
        }

        @JavascriptInterface
        public void exitFullScreen(){
            try{
                HostContext hostContext = getContext();
                if(hostContext == null) return;
                // Delegates to the activity's own back handling, which decides whether fullscreen
                // ends or the screen closes.
                hostContext.getActivity().onBackPressed();
            }catch(Throwable e){
            }
        }

        @JavascriptInterface
        public void showInBrowser(String url) {
            HostContext hostContext = getContext();
            if(hostContext == null) return;
            com.talrizo.core.module.AppHelper.openBrowser(hostContext.getContext(), url);
        }

        @JavascriptInterface
        public void showInAppStore() {
            HostContext hostContext = getContext();
            if(hostContext == null) return;
            com.talrizo.core.module.AppHelper.openAppStore(hostContext.getContext());
        }

        /**
         * Reads pageUrl, which the UI thread writes in onPageStarted. The volatile field lets this
         * background-thread call see the latest value. Before any page has started, pageUrl is
         * null, and isServerPage then withholds the token.
         */
        @JavascriptInterface
        public String getToken() {
            // The user's token goes to the pages of the app's own servers only.
            return isServerPage(pageUrl) ? UserSession.getInstance().getToken() : null;
        }

        @JavascriptInterface
        public void showToast(String s) {
            HostContext hostContext = getContext();
            if(hostContext == null) return;
            ViewUtil2.showToast(hostContext.getContext(), s);
        }

        @JavascriptInterface
        public void hideSoftKeyboard() {
            try {
                HostContext hostContext = getContext();
                if (hostContext == null) return;
                ViewUtil2.hideKeyboard(hostContext.getActivity());
            } catch (Throwable e) {
            }
        }

        @JavascriptInterface
        public void refreshPayMember() {
            try {
                HostContext hostContext = getContext();
                if (hostContext == null) return;
                // Starts a re-fetch of paid membership data with no completion callback, so the
                // page is never told when it ends.
                UserSession.getInstance().fetchPayMember(hostContext.getActivity(), null);
            } catch (Throwable e) {
            }
        }

        @JavascriptInterface
        public void refreshUserState() {
            try {
                HostContext hostContext = getContext();
                if (hostContext == null) return;
                UserSession.getInstance().fetchUserState(hostContext.getActivity(), null);
            } catch (Throwable e) {
            }
        }

        @JavascriptInterface
        public void refreshUserTrainState() {
            try {
                HostContext hostContext = getContext();
                if (hostContext == null) return;
                // Despite its name, this refresh calls fetchUserInfo rather than a state fetch.
                UserSession.getInstance().fetchUserInfo(hostContext.getActivity(), null);
            } catch (Throwable e) {
            }
        }

        @JavascriptInterface
        public String getVersion() {
            return AppManager.getInstance().getVersionName();
        }

        /**
         * Subclasses decide how these calls reach the screen. Calls arrive off the UI thread, so
         * implementations that touch views must switch to it themselves.
         */
        @JavascriptInterface
        public abstract void setTitle(String s);
        @JavascriptInterface
        public abstract void popAllWebView();
        @JavascriptInterface
        public abstract void popToRoot();
        @JavascriptInterface
        public abstract void handleAction(String action);
    }

    /**
     * Returning true consumes the navigation, and the WebView then does not load the URL.
     */
    public interface UrlInterceptor{
        boolean shouldOverrideUrl(HostContext context, String url);
    }

    /**
     * getCustomViewContainer supplies the layout that hosts fullscreen video. If it returns null,
     * onShowCustomView only stores the callback and shows nothing.
     */
    public interface PageStateListener{
        ViewGroup getCustomViewContainer();
        void onPageStarted();
        void onPageFinished();
    }

    public interface PageFinishedListener {
        void onFinished();
    }

    public interface LinkLongPressListener{
        void onLinkLongPress(String link);
    }

    public interface WebViewReadyCallback{
        void onReady(WebView webView);
    }

    /**
     * Owns the per-WebView listeners that the anonymous clients built in configure read each time
     * they fire. A listener set after configure therefore still takes effect.
     */
    public static final class WebViewController {

        WeakReference<HostContext> contextRef;
        WeakReference<WebView> webViewRef;

        public WebView getWebView() {
            return webViewRef.get();
        }

        WebViewController(HostContext context, WebView webView) {
            contextRef = new WeakReference<HostContext>(context);
            webViewRef = new WeakReference<WebView>(webView);
        }

        JSBridge jsBridge;
        LinkLongPressListener linkListener;
        PageStateListener pageListener;
        UrlInterceptor urlInterceptor;
        PageFinishedListener pageFinishedListener;
        /**
         * Kept between onShowCustomView and onHideCustomView so that the hide path can tell the
         * WebView the custom view was dismissed. It is cleared right after that call.
         */
        protected WebChromeClient.CustomViewCallback customViewCallback;

        public WebViewController setPageListener(PageStateListener pageListener) {
            this.pageListener = pageListener;
            return this;
        }

        public WebViewController setUrlInterceptor(UrlInterceptor urlInterceptor) {
            this.urlInterceptor = urlInterceptor;
            return this;
        }

        /**
         * Registers the bridge under a fixed JavaScript name. Pages see a newly added interface
         * only after a later load, so this must precede the first loadUrl.
         */
        public WebViewController bindBridge(JSBridge jsBridge) {
            this.jsBridge = jsBridge;
            if(jsBridge != null) {
                WebView webView = getWebView();
                if(webView != null) {
                    webView.addJavascriptInterface(jsBridge, "RockFitJSBridge");
                }
            }
            return this;
        }

        /**
         * Dereferences webView directly, so the WebView must be non-null here, unlike the weakly
         * held copy the controller keeps.
         */
        public final void configure(HostContext context, WebView webView, WebViewReadyCallback webViewReadyCallback) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            // The database and mixed-content settings sit in a try block, so an exception from
            // either does not stop the rest of the setup. Mixed-content mode exists only from API
            // 21.
            try {
                webView.getSettings().setDatabaseEnabled(true);
                if(Build.VERSION.SDK_INT>=21){
                    webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                }
            } catch (Exception e) {

            }

            webView.getSettings().setAllowContentAccess(true);

            // Both file-URL access settings exist only from API 16; on older versions the calls
            // are skipped.
            if (Build.VERSION.SDK_INT >= 16) {
                webView.getSettings().setAllowFileAccessFromFileURLs(false);
            }
            if (Build.VERSION.SDK_INT >= 16) {
                webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            }

            // Every download the page triggers is handed to an external browser instead of being
            // saved by the WebView. The MIME type, disposition and length arguments are ignored.
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String s1, String s2, String s3, long l) {
                    com.talrizo.core.module.AppHelper.openBrowser(context.getContext(), url);
                }
            });

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Set before the listeners run, so getToken already judges by the new page's
                    // URL while that page loads.
                    if (jsBridge != null) jsBridge.pageUrl = url;
                    if (pageListener != null) pageListener.onPageStarted();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    if (pageListener != null) pageListener.onPageFinished();
                    if (pageFinishedListener != null) {
                        pageFinishedListener.onFinished();
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // When the interceptor consumes the URL the load is cancelled; otherwise the
                    // default WebViewClient behaviour decides.
                    return urlInterceptor != null && urlInterceptor.shouldOverrideUrl(context, url) ? true : super.shouldOverrideUrlLoading(view, url);
                }
            });

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onShowCustomView(View view, CustomViewCallback callback) {
                    try {
                        // The callback is stored even when no container exists. The video view is
                        // then added to the container, and the activity switches to landscape
                        // fullscreen.
                        customViewCallback = callback;
                        ViewGroup wrapper = pageListener!=null ? pageListener.getCustomViewContainer() : null;
                        if (wrapper != null) {
                            wrapper.setVisibility(View.VISIBLE);
                            wrapper.addView(view);
                            context.getActivity().setRequestedOrientation(
                                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            context.getActivity()
                                    .getWindow()
                                    .setFlags(
                                            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        }
                    } catch (Throwable e) {
                    }
                }

                @Override
                public void onHideCustomView() {
                    try {
                        if (customViewCallback != null) {
                            customViewCallback.onCustomViewHidden();
                            customViewCallback = null;
                        }

                        ViewGroup wrapper = pageListener!=null ? pageListener.getCustomViewContainer() : null;
                        wrapper.setVisibility(View.GONE);
                        wrapper.removeAllViews();
                        context.getActivity().setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        WindowManager.LayoutParams params = context.getActivity()
                                .getWindow().getAttributes();
                        // Clears FULLSCREEN by masking the window attributes directly and then
                        // also drops FLAG_LAYOUT_NO_LIMITS, returning the window to a portrait,
                        // non-fullscreen layout.
                        params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        context.getActivity().getWindow().setAttributes(params);
                        context.getActivity()
                                .getWindow()
                                .clearFlags(
                                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    } catch (Throwable e) {
                    }
                }
            });

            // Points the app cache at a fixed folder on external storage, creating it when absent.
            // Any exception while building the path or applying the settings is swallowed, and the
            // remaining setup continues.
            try {
                // 这里打开本地缓存
                File webDir = new File(Environment.getExternalStorageDirectory(), "TalriZo/webCache");
                if (!webDir.exists()) {
                    webDir.mkdirs();
                }
                // LOAD_DEFAULT uses cached copies while they are valid and the network otherwise.
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                webView.getSettings().setAppCachePath(webDir.getAbsolutePath());
            } catch (Exception e) {
            }

            webView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                    // Only long presses on images reach linkListener, which receives the image
                    // URL. Links and other hit types are ignored, as is a null hit result.
                    final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                    if (hitTestResult == null)
                        return;
                    if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                        String picUrl = hitTestResult.getExtra();
                        if (linkListener!=null) linkListener.onLinkLongPress(picUrl);
                    }
                }
            });

            // Runs last, after all settings, clients and listeners are in place, so any load the
            // callback starts already uses them. Exceptions it throws are swallowed.
            if(webViewReadyCallback!=null){
                try {
                    webViewReadyCallback.onReady(webView);
                }catch (Exception e){}
            }
        }
    }
}
