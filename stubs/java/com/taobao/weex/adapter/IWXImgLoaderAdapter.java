// Stand-in for the Weex engine's com.taobao.weex.adapter.IWXImgLoaderAdapter (weex_sdk is served
// by no registry): the app's image loader for pages.
package com.taobao.weex.adapter;

import android.widget.ImageView;

import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;

public interface IWXImgLoaderAdapter {

    void setImage(String url, ImageView view, WXImageQuality quality, WXImageStrategy strategy);
}
