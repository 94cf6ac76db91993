package com.prilenor.tv.app;

import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prilenor.tv.R;
import com.prilenor.tv.module.webview.WebViewActivity;
import com.prilenor.tv.module.weex.CommonWeexActivity;
import com.prilenor.tv.server.BackendServer;
import com.talrizo.core.account.AccountManager;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.response.UserResponse;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.CoreTestEnv;
import com.talrizo.core.net.HttpResponse2;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A Weex page in CommonWeexActivity on the engine stand-in, called by the page through its
 * WXJSBridge module.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTvWeexTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // Started on the configured port rather than a free one, so the app's requests reach it.
        backend = BackendServer.start(BackendServer.configuredPort());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void pageShowsAndItsBridgeAnswersAndOpensAScreen() throws Exception {
        CoreTestEnv.start();
        final AtomicReference<UserResponse> login = new AtomicReference<>();
        AccountManager.getInstance().loginByUsername(RuntimeEnvironment.getApplication(), "13800000001", "yoga1234", new ApiTask.TypedCallback<UserResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 response, UserResponse user) {
                login.set(user);
            }
        });
        // The page's getCurrentUser and getToken answers come from this login, so it must finish
        // first.
        CoreTestEnv.waitFor(() -> login.get() != null);
        String url = "http://127.0.0.1:" + backend.getPort() + "/web/promo.js";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWeexActivity.class)
                .putExtra("url", url).putExtra("from", "banner");
        CommonWeexActivity activity = Robolectric.buildActivity(CommonWeexActivity.class, intent).setup().get();
        // Runs the page load posted to the main looper before the root view is read.
        shadowOf(Looper.getMainLooper()).idle();
        FrameLayout root = (FrameLayout) activity.findViewById(R.id.weexRoot);
        // The engine shows the page address as a TextView, the root's first child.
        assertEquals(url, ((TextView) root.getChildAt(0)).getText().toString());

        WXSDKInstance weex = ((BaseActivityTvWeex) activity).weexInstance;
        // Answers arrive in call order; the indices asserted below match the calls that follow.
        final List<Object> answers = new ArrayList<>();
        JSCallback page = new JSCallback() {
            @Override
            public void invoke(Object data) {
                answers.add(data);
            }
        };
        weex.callModuleMethod("WXJSBridge", "getCurrentUser", page);
        weex.callModuleMethod("WXJSBridge", "getToken", page);
        weex.callModuleMethod("WXJSBridge", "isVip", page);
        weex.callModuleMethod("WXJSBridge", "getClientInfo", page);
        weex.callModuleMethod("WXJSBridge", "getTrace", page);
        String webPage = "http://127.0.0.1:" + backend.getPort() + "/web/plan.html";
        weex.callModuleMethod("WXJSBridge", "parseUrl", "rf://local/newWebPage?url=" + webPage, page);

        assertEquals("Lin", ((Map<?, ?>) answers.get(0)).get("username"));
        assertEquals("tk-10001-5d2f8a", answers.get(1));
        // The signed-in user is not a member, so isVip answers false.
        assertEquals(false, answers.get(2));
        Map<?, ?> client = (Map<?, ?>) answers.get(3);
        assertEquals(AppManager.getInstance().getChannel(), client.get("channel"));
        assertEquals(AppManager.getInstance().getVersionName(), client.get("clientVersion"));
        assertEquals("android", client.get("deviceSystem"));
        Map<?, ?> trace = (Map<?, ?>) answers.get(4);
        // getTrace reports the activity's "from" and "url" extras.
        assertEquals("banner", trace.get("from"));
        assertEquals(url, trace.get("url"));
        assertEquals(true, answers.get(5));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(webPage, next.getStringExtra("web_url"));
    }
}
