package com.prilenor.tv.module.webview;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.prilenor.tv.R;
import com.prilenor.tv.module.weex.CommonWeexActivity;
import com.prilenor.tv.server.BackendServer;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.config.UserSession;
import com.talrizo.core.net.CoreTestEnv;
import com.talrizo.core.util.WebViewUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A web page of the backend stand-in in WebViewActivity: its RockFitJSBridge and its rf://local links.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(BackendServer.configuredPort());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void pageLoadsAnswersTokenAndVersionAndOpensItsLocalLinks() {
        UserSession.getInstance().setToken("tk-10001-5d2f8a");
        String url = "http://127.0.0.1:" + backend.getPort() + "/web/plan.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("web_url", url);
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent).create();
        WebViewActivity activity = controller.get();
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        ShadowWebView page = shadowOf(webView);
        assertEquals(url, page.getLastLoadedUrl());
        controller.start().resume();
        page.getWebViewClient().onPageStarted(webView, url, null);

        WebViewUtil.JSBridge bridge = (WebViewUtil.JSBridge) page.getJavascriptInterface("RockFitJSBridge");
        assertEquals("tk-10001-5d2f8a", bridge.getToken());
        // a page of another host that the user reaches by a link gets no token
        page.getWebViewClient().onPageStarted(webView, "http://elsewhere.example/page.html", null);
        assertNull(bridge.getToken());
        assertEquals(AppManager.getInstance().getVersionName(), bridge.getVersion());

        String weexPage = "http://127.0.0.1:" + backend.getPort() + "/web/promo.js";
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, "rf://local/weexWeb?url=" + weexPage));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonWeexActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(weexPage, next.getStringExtra("url"));

        bridge.back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theDeepLinkOpensThePageOfTheServersMemberActivity() throws Exception {
        String page = "http://127.0.0.1:" + backend.getPort() + "/web/promotion.html";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("osyg://com.prilenor.tv/web"));
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        final ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webview));
        CoreTestEnv.waitFor(() -> web.getLastLoadedUrl() != null);
        assertEquals(page, web.getLastLoadedUrl());
    }
}
