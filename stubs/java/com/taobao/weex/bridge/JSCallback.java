// Stand-in for the Weex engine's com.taobao.weex.bridge.JSCallback (weex_sdk is served by no
// registry): a page's callback that a module answers through.
package com.taobao.weex.bridge;

public interface JSCallback {

    void invoke(Object data);
}
