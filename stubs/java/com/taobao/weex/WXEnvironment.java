// Stand-in for the Weex engine's com.taobao.weex.WXEnvironment (weex_sdk is served by no
// registry): the engine's global settings and the application it was initialised with.
package com.taobao.weex;

import android.app.Application;

public class WXEnvironment {

    /** Set once the engine is initialised: the stand-in runs no JS framework, so it is ready then. */
    public static boolean JsFrameworkInit = false;

    public static boolean SETTING_FORCE_VERTICAL_SCREEN = false;

    public static boolean SETTING_FORCE_LANDSCAPE_SCREEN = false;

    static Application sApplication;

    public static Application getApplication() {
        return sApplication;
    }
}
