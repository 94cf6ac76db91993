// Stand-in for the Weex engine's com.taobao.weex.dom.WXImageQuality (weex_sdk is served by no
// registry): the quality asked of an image load.
package com.taobao.weex.dom;

public enum WXImageQuality {
    AUTO
}
