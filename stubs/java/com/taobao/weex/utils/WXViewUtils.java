// Stand-in for the Weex engine's com.taobao.weex.utils.WXViewUtils (weex_sdk is served by no
// registry): the screen size in pixels, 0 before the engine is initialised.
package com.taobao.weex.utils;

import android.app.Application;

import com.taobao.weex.WXEnvironment;

public class WXViewUtils {

    public static int getScreenWidth() {
        Application app = WXEnvironment.getApplication();
        return app != null ? app.getResources().getDisplayMetrics().widthPixels : 0;
    }

    public static int getScreenHeight() {
        Application app = WXEnvironment.getApplication();
        return app != null ? app.getResources().getDisplayMetrics().heightPixels : 0;
    }
}
