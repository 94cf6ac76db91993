package com.talrizo.weex.ui;

import com.taobao.weex.ui.component.WXText;

/**
 * The "textFocus" element of Weex pages: a text the remote can focus.
 */
public class WXTextFocus extends WXText {
}
