// Stand-in for the Weex engine's com.taobao.weex.utils.WXJsonUtils (weex_sdk is served by no
// registry): JSON parsing, handed on to fastjson.
package com.taobao.weex.utils;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class WXJsonUtils {

    public static <T> List<T> getList(String json, Class<T> clazz) {
        return JSON.parseArray(json, clazz);
    }
}
