// Stand-in for the Weex engine's com.taobao.weex.common.WXRenderStrategy (weex_sdk is served by
// no registry): how a page is rendered.
package com.taobao.weex.common;

public enum WXRenderStrategy {
    APPEND_ASYNC
}
