/*
 * Hosts a Weex page inside a TV fragment. createFragment packs the page URL and extra parameters
 * into the fragment's arguments. onInitData builds the WXSDKInstance, registers the fragment as
 * its render listener, installs a global bridge adapter that exposes those arguments, and passes
 * the bundle to the subclass through mergeArguments. renderUrl starts rendering on the main
 * thread, onViewCreated places the rendered view into the weex_root container, and lifecycle
 * callbacks reach the instance until onDestroyView destroys it and clears the field.
 */
package com.prilenor.tv.app;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.util.BundleBuilder;
import com.talrizo.weex.WeexInitializer;
import com.prilenor.tv.R;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseFragmentTvWeex extends BaseFragmentTV implements IWXRenderListener {
    WXSDKInstance weexInstance;


    /**
     * The URL is written first and any "url" entry in params is skipped, so the explicit argument
     * wins; for example, params {url: a, id: 5} with url b gives url b and id 5. A null params map
     * yields arguments that hold only the URL.
     */
    public static final Fragment createFragment(Context context, Class<? extends BaseFragmentTvWeex> cls, String url, Map<String, String> params) {
        BundleBuilder bb = BundleBuilder.create();

        bb.putString("url", url);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if ("url".equals(entry.getKey())) {
                    continue;
                }
                bb.putString(entry.getKey(), entry.getValue());
            }
        }
        return Fragment.instantiate(context, cls.getName(), bb.getBundle());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, because the returned view is added to the container by the
        // fragment manager.
        View view = inflater.inflate(R.layout.weex_root, container, false);
        return view;

    }

    @Override
    protected void onInitData(final Bundle bundle) {
        weexInstance = new WXSDKInstance(getActivity());
        weexInstance.registerRenderListener(this);


        // Like the activity variant, this replaces the process-wide adapter, so the most recent
        // page decides what getTrace2 returns; keys whose read throws are skipped.
        WeexInitializer.setAdapter(new WeexBridgeHost() {
            @Override
            public Map<String, String> getTrace2() {
                Map<String, String> params = new HashMap<String, String>();

                for (String k : bundle.keySet()) {
                    try {
                        params.put(k, bundle.getString(k));
                    } catch (Exception e) {
                    }
                }

                return params;
            }
        });

        mergeArguments(bundle);

    }

    @Override
    protected void onBindModel(ModelNotifier modelNotifier) {

    }

    protected abstract void mergeArguments(Bundle bundle);


    public void renderUrl(final String url) {
        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (weexInstance != null) {
                    // When the JS framework is not ready, rendering is retried once after 1000 ms.
                    // The package name comes from the activity, so the fragment must still be
                    // attached when either render runs.
                    if (!WXEnvironment.JsFrameworkInit) {
                        // JS framework not ready yet, retry after a delay
                        MainThread.postOnMainThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (weexInstance != null) {
                                    weexInstance.renderByUrl(getActivity().getPackageName(), url, null, null, WXRenderStrategy.APPEND_ASYNC);
                                }

                            }
                        }, 1000);
                    } else {
                        weexInstance.renderByUrl(getActivity().getPackageName(), url, null, null, WXRenderStrategy.APPEND_ASYNC);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Assumes onInitData has created the instance; once the field is null, a pending delayed
        // render and the later onStop and onDestroy skip the instance.
        weexInstance.destroy();
        weexInstance = null;
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        try {
            // getView is null after the view is destroyed; the catch keeps such a late callback
            // from failing.
            FrameLayout layout = (FrameLayout) this.getView().findViewById(R.id.weexRoot);
            layout.removeAllViews();
            layout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
    }


    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (weexInstance != null) {
                weexInstance.onActivityResume();
                // Forwards the lifecycle to the SDK and fires a global "resume" event to the page;
                // failures are printed and do not interrupt the fragment.
                weexInstance.fireGlobalEventCallback("resume", null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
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
    public void onStop() {
        super.onStop();
        if (weexInstance != null) {
            weexInstance.onActivityStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (weexInstance != null) {
            weexInstance.onActivityDestroy();
        }
    }
}
