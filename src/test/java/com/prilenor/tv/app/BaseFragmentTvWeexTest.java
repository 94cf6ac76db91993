package com.prilenor.tv.app;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prilenor.tv.R;
import com.prilenor.tv.module.weex.CommonWeexFragment;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Weex page fragment the promo banner embeds: its page address and its params, as the page
 * reads them through WXJSBridge.getTrace.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTvWeexTest {

    @Test
    public void pageKeepsItsUrlOverAParamNamedUrl() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Map<String, String> params = new HashMap<>();
        // This param collides with the page address under the same key. The page address must win.
        params.put("url", "http://127.0.0.1/web/other.js");
        params.put("from", "banner");
        Fragment fragment = BaseFragmentTvWeex.createFragment(host, CommonWeexFragment.class, "http://127.0.0.1/web/promo.js", params);
        // commitNow attaches the fragment synchronously so getView() is ready. The idle then runs
        // the posted page load.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        FrameLayout root = (FrameLayout) fragment.getView().findViewById(R.id.weexRoot);
        assertEquals("http://127.0.0.1/web/promo.js", ((TextView) root.getChildAt(0)).getText().toString());
        final AtomicReference<Object> trace = new AtomicReference<>();
        ((BaseFragmentTvWeex) fragment).weexInstance.callModuleMethod("WXJSBridge", "getTrace", new JSCallback() {
            @Override
            public void invoke(Object data) {
                trace.set(data);
            }
        });
        // The url is the page address even though the params carry another one.
        assertEquals("http://127.0.0.1/web/promo.js", ((Map<?, ?>) trace.get()).get("url"));
        assertEquals("banner", ((Map<?, ?>) trace.get()).get("from"));
    }
}
