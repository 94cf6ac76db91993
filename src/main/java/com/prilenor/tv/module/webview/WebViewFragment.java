/*
 * A fragment form of the web screen that loads the "web_url" bundle entry and handles every link
 * the page opens itself, instead of letting the web view navigate. Each link goes first to
 * SchemeRouter. If the router does not take it, a pay id is parsed from the link and looked up in
 * the product cache: a logged-in user goes to the payment channel's purchase, and a logged-out
 * user goes to login. The last intercepted link is kept in pendingUrl, and one NOTIFICATION_LOGIN
 * event replays it so the purchase can continue after login.
 */
package com.prilenor.tv.module.webview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.EventBus;
import com.talrizo.core.app.HostContext;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.Product2;
import com.talrizo.core.bean.response.ProductListResponse;
import com.talrizo.core.config.UserSession;
import com.talrizo.core.a.product.ProductCache;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.util.WebViewUtil;
import com.prilenor.tv.R;
import com.prilenor.tv.app.AppConfig;
import com.prilenor.tv.app.BaseActivityTV;
import com.prilenor.tv.app.BaseFragmentTV;
import com.prilenor.tv.app.Navigator;
import com.prilenor.tv.app.SchemeRouter;

import java.util.List;

public class WebViewFragment extends BaseFragmentTV implements EventBus.EventListener {

    private WebView webView;

    private String webUrl;

    private String pendingUrl;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }
    @Override
    protected void onInitData(final Bundle savedInstanceState) {
        webView = (WebView) findView(R.id.webview);
        // Registration happens before any link can be intercepted, and onEvent unregisters after
        // the first event, so later logins replay nothing.
        EventBus.getInstance().register(this, "NOTIFICATION_LOGIN");
        WebViewUtil.attach(this, webView, new WebViewJsBridge(this, webView), new WebViewUtil.UrlInterceptor() {
            @Override
            public boolean shouldOverrideUrl(HostContext hostContext, String url) {
                // The link is stored before it is handled so that a login started by handleUrl can
                // replay this exact link.
                pendingUrl = url;
                handleUrl(url);
                return true;
            }
        }, new WebViewUtil.WebViewReadyCallback() {
            @Override
            public void onReady(WebView webView) {
                // The same bundle that carries the URL decides whether scripts may open windows,
                // and they may when the key is absent.
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(savedInstanceState.getBoolean("KEY_B_JS_CAN_OPEN_WINDOW", true));
            }
        }).setPageListener(new WebViewUtil.PageStateListener() {
            @Override
            public void onPageStarted() {

            }

            @Override
            public ViewGroup getCustomViewContainer() {
                return (ViewGroup)findView(R.id.customContentView);
            }

            @Override
            public void onPageFinished() {

            }
        });

        webUrl = savedInstanceState.getString("web_url");
        // With no URL the web view is left blank, because unlike the activity the fragment does
        // not close.
        if (!TextUtils.isEmpty(webUrl)) {
            webView.loadUrl(webUrl);
        }
    }

    protected int getLayoutResId() { return R.layout.activity_webview; }

    @Override
    public void onPause(){
        super.onPause();
        WebViewUtil.pauseWebView(webView);
    }

    @Override
    public void onResume() {
        super.onResume();
        WebViewUtil.resumeWebView(webView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This also covers the case where no login event ever arrived, since onEvent is the only
        // other place that unregisters.
        EventBus.getInstance().unregister(this);
    }

    @Override
    protected void onBindModel(ModelNotifier modelNotifier) {

    }

    private void requestItem(final long itemId) {
        // The response is not inspected, so openItemById always runs afterwards and reads whatever
        // the product cache then holds.
        loadMemberInfo(new ApiTask.TypedCallback<ProductListResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 request1, ProductListResponse response) {
                openItemById(itemId);
            }
        });
    }

    private void openItemById(long itemId) {
        List<Product2> plist = ProductCache.getInstance().getSortedProducts();
        // An empty or missing cache, or an id with no match, ends silently with no purchase and no
        // login prompt.
        if(plist != null && plist.size() > 0) {
            for(final Product2 p : plist) {
                if(p.getId() == itemId) {
                    if(!UserSession.getInstance().isLoggedIn()) {
                        Navigator.openLogin(getHostContext());
                    } else {
                        showProgress();
                        MainThread.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // The product id, narrowed to int, is passed as the pay type along
                                // with the product.
                                Integer payType = (int)p.getId();
                                getDataCenter().setFromType(1);
                                AppConfig.getInstance().getPaymentChannel().purchase((BaseActivity)getActivity(), payType, p);
                            }
                        });
                    }
                    // Only the first product with a matching id is used.
                    break;
                }
            }
        }
    }

    private void handleUrl(String url) {
        // A link the router opens is finished here. Only links the router rejects are checked for
        // a pay id, and a link with neither is dropped.
        if(SchemeRouter.open((BaseActivityTV)getActivity(), url)) {
            // do nothing
        } else {
            String payid = SchemeRouter.parsePayId(url);
            if(!TextUtils.isEmpty(payid)) {
                requestItem(Long.parseLong(payid));
            }
        }
    }

    @Override
    public void onEvent(String s, Object o) {
        // Other event names are ignored. The replay is posted to the main thread because handleUrl
        // opens screens.
        if("NOTIFICATION_LOGIN".equals(s)) {
            EventBus.getInstance().unregister(this);
            MainThread.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    handleUrl(pendingUrl);
                }
            });
        }
    }
}
