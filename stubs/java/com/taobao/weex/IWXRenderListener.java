// Stand-in for the Weex engine's com.taobao.weex.IWXRenderListener (weex_sdk is served by no
// registry): what a page host hears from its WXSDKInstance while the page renders.
package com.taobao.weex;

import android.view.View;

public interface IWXRenderListener {

    void onViewCreated(WXSDKInstance instance, View view);

    void onRenderSuccess(WXSDKInstance instance, int width, int height);

    void onRefreshSuccess(WXSDKInstance instance, int width, int height);

    void onException(WXSDKInstance instance, String errCode, String msg);
}
