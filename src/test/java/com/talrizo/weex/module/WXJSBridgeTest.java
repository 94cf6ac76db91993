package com.talrizo.weex.module;

import android.app.Application;

import com.talrizo.weex.WeexInitializer;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The WXJSBridge module as a page calls it before any page host has set its adapter.
 */
@RunWith(RobolectricTestRunner.class)
public class WXJSBridgeTest {

    @Test
    public void withoutAHostThePageGetsEmptyAnswers() {
        Application app = RuntimeEnvironment.getApplication();
        WeexInitializer.initEngine(app);
        // A null adapter is the state before any page host sets one; every answer below comes from
        // that state.
        WeexInitializer.setAdapter(null);
        final List<Object> answers = new ArrayList<>();
        JSCallback callback = new JSCallback() {
            @Override
            public void invoke(Object data) {
                answers.add(data);
            }
        };
        WXSDKInstance page = new WXSDKInstance(app);
        page.callModuleMethod("WXJSBridge", "getToken", callback);
        page.callModuleMethod("WXJSBridge", "isVip", callback);
        page.callModuleMethod("WXJSBridge", "getCurrentUser", callback);
        // parseUrl takes the URL as its argument ahead of the callback.
        page.callModuleMethod("WXJSBridge", "parseUrl", "rf://local/paymember", callback);
        page.callModuleMethod("WXJSBridge", "getFirstLaunchTime", callback);

        // The answers are read right after the calls, so each method must answer at once and in
        // call order.
        assertNull(answers.get(0));
        assertEquals(false, answers.get(1));
        assertEquals(Collections.emptyMap(), answers.get(2));
        assertEquals(false, answers.get(3));
        assertEquals(0L, answers.get(4));
    }
}
