package com.talrizo.weex.ui;

import com.taobao.weex.ui.component.WXImage;

/**
 * The "imageFocus" element of Weex pages: an image the remote can focus.
 */
public class WXImageFocus extends WXImage {
}
