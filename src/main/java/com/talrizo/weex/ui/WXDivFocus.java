package com.talrizo.weex.ui;

import com.taobao.weex.ui.component.WXDiv;

/**
 * The "divFocus" element of Weex pages: a container the remote can focus.
 */
public class WXDivFocus extends WXDiv {
}
