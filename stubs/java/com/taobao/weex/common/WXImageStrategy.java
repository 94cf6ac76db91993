// Stand-in for the Weex engine's com.taobao.weex.common.WXImageStrategy (weex_sdk is served by no
// registry): options of one image load; the app's code reads none of them.
package com.taobao.weex.common;

public class WXImageStrategy {
}
