/*
 * Hosts a Weex page inside a TV activity. initPage sets the weex_root layout and creates the
 * WXSDKInstance. It registers the activity as the instance's render listener and as the layout
 * listener of the root container, installs a global bridge adapter that exposes the launch extras,
 * and then passes the bundle to the subclass through initWeexPage. Layout changes send the
 * container size to the instance, and onViewCreated places the rendered view into that container.
 * Lifecycle callbacks are forwarded to the instance until onDestroy or onBackPressed releases it
 * and clears the field.
 */
package com.prilenor.tv.app;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.thread.MainThread;
import com.talrizo.weex.WeexInitializer;
import com.prilenor.tv.R;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;

import java.util.HashMap;
import java.util.Map;


public abstract class BaseActivityTvWeex extends BaseActivityTV implements View.OnLayoutChangeListener, IWXRenderListener {

    /**
     * Becomes null once the page is released; renderUrl and the lifecycle callbacks check for null
     * before use.
     */
    WXSDKInstance weexInstance;
    View weexRootView;

    @Override
    protected void initPage(final Bundle bundle) {
        // The content view must be set before findViewById can find weexRoot.
        setContentView(R.layout.weex_root);


        // The instance exists before the layout listener is attached because onLayoutChange uses
        // it without a null check; both teardown paths remove that listener before clearing the
        // field.
        weexInstance = new WXSDKInstance(this);
        weexInstance.registerRenderListener(this);


        weexRootView = findViewById(R.id.weexRoot);
        weexRootView.addOnLayoutChangeListener(this);

        // The adapter is set globally, so the page that set it last decides what getTrace2
        // returns.
        WeexInitializer.setAdapter(new WeexBridgeHost() {
            @Override
            public Map<String, String> getTrace2() {
                Map<String, String> params = new HashMap<String, String>();

                // Each extra is copied under its own key; a read that throws skips only that key,
                // and the rest are still returned.
                for (String k : bundle.keySet()) {
                    try {
                        params.put(k, bundle.getString(k));
                    } catch (Exception e) {
                    }
                }

                return params;
            }
        });

        initWeexPage(bundle);

    }

    @Override
    protected void onDataReady(ModelNotifier modelNotifier) {

    }

    @Override
    public void onLayoutChange(View v,
                               int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int width = right - left;
        int height = bottom - top;
        // Zero-sized layout passes are ignored, so a collapsed container never shrinks the page;
        // for example left 0, right 1920, top 0, bottom 1080 sends 1920 by 1080.
        if (width > 0 && height > 0) {
            weexInstance.setSize(width, height);
        }
    }

    protected abstract void initWeexPage(Bundle bundle);

    /**
     * Callable from any thread, because the render is posted to the main thread. If the JS
     * framework is not ready, the render is retried once after 1000 ms without checking the flag
     * again, and the field is rechecked because the page may be released during the wait.
     */
    public void renderUrl(final String url) {
        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (weexInstance != null) {
                    if (!WXEnvironment.JsFrameworkInit) {
                        // JS framework not ready yet, retry after a delay
                        MainThread.postOnMainThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (weexInstance != null) {
                                    weexInstance.renderByUrl(getPackageName(), url, null, null, WXRenderStrategy.APPEND_ASYNC);
                                }

                            }
                        }, 1000);
                    } else {
                        weexInstance.renderByUrl(getPackageName(), url, null, null, WXRenderStrategy.APPEND_ASYNC);
                    }
                }
            }
        });
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        FrameLayout layout = (FrameLayout) findViewById(R.id.weexRoot);
        // Clearing first makes a new render replace the previous page view instead of stacking on
        // it.
        layout.removeAllViews();
        layout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        Log.e("weex", "errCode:" + errCode);
        Log.e("weex", "msg:" + msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (weexInstance != null) {
                weexInstance.onActivityResume();
                // Besides the SDK lifecycle hook, the page gets a global "resume" event; any
                // failure is printed so the activity lifecycle carries on.
                weexInstance.fireGlobalEventCallback("resume", null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (weexInstance != null) {
                weexInstance.onActivityPause();
                weexInstance.fireGlobalEventCallback("pause", null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (weexInstance != null) {
                weexInstance.onActivityStop();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            weexRootView.removeOnLayoutChangeListener(this);
            if (weexInstance != null) {
                weexInstance.onActivityDestroy();
                weexInstance = null;
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onBackPressed() {
        // Performs the same release as onDestroy, so the later onDestroy finds the field null and
        // skips a second onActivityDestroy.
        super.onBackPressed();
        try {
            weexRootView.removeOnLayoutChangeListener(this);
            if (weexInstance != null) {
                weexInstance.onActivityDestroy();
                weexInstance = null;
            }
        } catch (Exception e) {
        }
    }
}
