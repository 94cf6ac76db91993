// Stand-in for the Weex engine's com.taobao.weex.dom.WXTextDomObject (weex_sdk is served by no
// registry): the layout object of a text node.
package com.taobao.weex.dom;

public class WXTextDomObject extends WXDomObject {
}
