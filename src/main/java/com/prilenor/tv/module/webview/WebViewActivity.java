/*
 * A TV screen that hosts one WebView, hands every link the page tries to open to SchemeRouter, and
 * decides which URL to load when it starts. The URL comes from the "web_url" bundle entry, or else
 * from the "url" query parameter of the intent data. An intent whose scheme and host match the two
 * literals instead starts a member-activity fetch, and the URL from that fetch replaces it. The
 * web view is paused and resumed with the activity, and the user status is refreshed on every
 * resume.
 */
package com.prilenor.tv.module.webview;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talrizo.core.app.HostContext;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.response.ActivityListResponse;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.member.MemberActivityManager;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.util.WebViewUtil;
import com.prilenor.tv.R;
import com.prilenor.tv.app.AppConfig;
import com.prilenor.tv.app.BaseActivityTV;
import com.prilenor.tv.app.SchemeRouter;

public class WebViewActivity extends BaseActivityTV {
    private WebView webView;

    private String webUrl;

    @Override
    protected void initPage(Bundle savedInstanceState) {
        setContentView(getLayoutResId());

        webView = (WebView) findViewById(R.id.webview);

        // Returning true tells the web view the link was handled, so links from the page never
        // load in place, and SchemeRouter decides what each URL opens.
        WebViewUtil.attach(this, webView, new WebViewJsBridge(this, webView), new WebViewUtil.UrlInterceptor() {
            @Override
            public boolean shouldOverrideUrl(HostContext hostContext, String url) {
                SchemeRouter.open((BaseActivityTV)getSelf(), url);
                return true;
            }
        }, null).setPageListener(new WebViewUtil.PageStateListener() {
            @Override
            public void onPageStarted() {

            }

            @Override
            public ViewGroup getCustomViewContainer() {
                return (ViewGroup)findViewById(R.id.customContentView);
            }

            @Override
            public void onPageFinished() {

            }
        });

        // The close indicator stays hidden unless the bundle explicitly asks for it.
        boolean closeIndicator = savedInstanceState.getBoolean("close_indicator", false);
        findViewById(R.id.close_indicator).setVisibility(closeIndicator ? View.VISIBLE : View.GONE);

        webUrl = savedInstanceState.getString("web_url");

        final boolean needAds;
        if(TextUtils.isEmpty(webUrl)) {
            final Uri uri = getIntent().getData();
            if(uri != null) {
                webUrl = uri.getQueryParameter("url");
            }

            // Only a matching scheme and host turn on the activity flow, and a bundle URL always
            // turns it off, even when the intent would match.
            needAds = uri != null && "osyg".equals(uri.getScheme()) && "com.prilenor.tv".equals(uri.getHost());
            if(needAds) {
                AppConfig.getInstance().getPaymentChannel().recordStartTime();
            }
        } else {
            needAds = false;
        }
        // In this branch any "url" query value read above is discarded. The page shown is the
        // activity URL from the member info once the list loads, and a failed load shows an error
        // instead of closing the screen.
        if(needAds) {
            showLoading();
            // Debug builds request the activity list in simple mode.
            boolean activitySimpleMode = AppConfig.getInstance().isDebug();
            MemberActivityManager.getInstance().loadActivities(this, activitySimpleMode, new ApiTask.TypedCallback<ActivityListResponse>() {
                @Override
                public void onTypedResponse(BaseRequest request, HttpResponse2 request1, ActivityListResponse response) {
                    hideLoading();
                    if(BaseResponse.isSuccess(response)) {
                        // The URL is read and loaded on the main thread because a WebView must be
                        // driven from there.
                        MainThread.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                webUrl = MemberActivityManager.getInstance().getMemberInfo().getActivityUrl();
                                webView.loadUrl(webUrl);
                            }
                        });
                    } else {
                        showResultError(response);
                    }
                }
            });
        } else {
            // With neither a bundle URL nor an intent URL there is nothing to show, so the screen
            // closes itself.
            if (TextUtils.isEmpty(webUrl)) {
                finish();
            } else {
                webView.loadUrl(webUrl);
            }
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
        // Called on every resume, including the first one right after initPage.
        refreshUserStatus();
    }

    @Override
    protected void onDataReady(ModelNotifier modelNotifier) {

    }

    @Override
    protected void onDestroy() {
        // Drawables under the root view are released before the base class tears the activity
        // down.
        unbindDrawables(findViewById(R.id.rootView));
        super.onDestroy();
    }
}
