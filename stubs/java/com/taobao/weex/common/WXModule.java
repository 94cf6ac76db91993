// Stand-in for the Weex engine's com.taobao.weex.common.WXModule (weex_sdk is served by no
// registry): the base of a module pages call; the engine binds it to its page.
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {

    public WXSDKInstance mWXSDKInstance;
}
