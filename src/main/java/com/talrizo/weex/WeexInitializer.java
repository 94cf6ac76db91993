/*
 * Sets up the Weex engine once per process: it forces landscape, installs a Picasso-backed image
 * loader, and registers the focus components and the WXJSBridge module. init is the entry point;
 * setAdapter fills the static field the bridge consults, and bridge calls made before it is set
 * fall back to their defaults. Image requests are posted to the UI thread, through an activity
 * found for the view's context or, failing that, through the SDK manager.
 */
package com.talrizo.weex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.talrizo.weex.module.WXJSBridge;
import com.talrizo.weex.ui.ActivityResolver;
import com.talrizo.weex.ui.WXDivFocus;
import com.talrizo.weex.ui.WXImageFocus;
import com.talrizo.weex.ui.WXTextFocus;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;
import com.taobao.weex.dom.WXTextDomObject;

public class WeexInitializer {
    
    /**
     * Replaces any earlier adapter; the field is static, so one adapter serves every Weex
     * instance.
     */
    public static final void setAdapter(WXJSBridge.Adapter adapter) {
        WXJSBridge.adapter = adapter;
    }
    
    public static final void init(Application app) {
        // 设置weex强制横屏显示
        WXEnvironment.SETTING_FORCE_VERTICAL_SCREEN = false;
        WXEnvironment.SETTING_FORCE_LANDSCAPE_SCREEN = true;
        initEngine(app);
    }
    
    /**
     * The isInitialized guard makes repeat calls do nothing, so the image adapter and the
     * registrations are set up only by the first call.
     */
    public static final void initEngine(final Application app) {
        if(!WXSDKEngine.isInitialized()) {
            InitConfig.Builder b = new InitConfig.Builder();
            b = b.setImgAdapter(new IWXImgLoaderAdapter() {
                // A null view means prefetch: the URL is only fetched into Picasso's cache, which
                // is how the bridge's cacheImages warms images.
                @Override public void setImage(final String url, final ImageView view, final WXImageQuality leQ, final WXImageStrategy strategy) {
                    Context c = contextFor(view);
                    postToUi(c, new Runnable() {
                        @Override
                        public void run() {
                            if(view!=null) {
                                Picasso.with(app).load(url).into(view, new Callback() {
                                    // Both callbacks are empty, so a failed load leaves the view
                                    // unchanged and reports nothing.
                                    @Override public void onSuccess() {}
                                    @Override public void onError() {}
                                });
                            } else {
                                Picasso.with(app).load(url).fetch();
                            }
                        }
                    });
                }
            });
            InitConfig config = b.build();
            WXSDKEngine.initialize(app, config);
            
            // Registration runs after initialize; a failure is logged but the engine stays
            // initialized, so later calls skip this block and do not retry it.
            try {
                WXSDKEngine.registerComponent("imageFocus", WXImageFocus.class);
                WXSDKEngine.registerComponent("divFocus", WXDivFocus.class);
                WXSDKEngine.registerComponent("textFocus", WXTextFocus.class, true);
                WXSDKEngine.registerDomObject("textFocus", WXTextDomObject.class);
                WXSDKEngine.registerModule("WXJSBridge", WXJSBridge.class);
            } catch (Throwable e) {
                Log.e("weex","组件初始化失败");
                e.printStackTrace();
            }
        }
    }
    
    private static Context contextFor(ImageView imageView) {
        if(imageView!=null) return imageView.getContext();
        return WXEnvironment.getApplication();
    }
    
    /**
     * Each task is wrapped so an exception is printed instead of propagating on the UI thread; a
     * delay of 0 asks the SDK manager to post it as soon as possible.
     */
    private static void postToUi(Context context, final Runnable runnable) {
        final Activity ac = ActivityResolver.findActivity(context);
        if(ac!=null) {
            ac.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        runnable.run();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            WXSDKManager.getInstance().postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        runnable.run();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }, 0);
        }
    }
}
