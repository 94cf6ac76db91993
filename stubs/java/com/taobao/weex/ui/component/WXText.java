// Stand-in for the Weex engine's com.taobao.weex.ui.component.WXText (weex_sdk is served by no
// registry): the text element, as WXSDKEngine.registerComponent takes it. The stand-in
// renders no page markup, so it builds no element.
package com.taobao.weex.ui.component;

public class WXText extends WXComponent {
}
