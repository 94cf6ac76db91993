// Stand-in for the Weex engine's com.taobao.weex.dom.WXDomObject (weex_sdk is served by no
// registry): the type of a page node's layout object, as WXSDKEngine.registerDomObject takes it.
package com.taobao.weex.dom;

public class WXDomObject {
}
