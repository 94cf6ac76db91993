package com.talrizo.core.util;

import android.net.Uri;

/**
 * URL parts.
 */
public class UrlUtil {

    /** The host of an absolute URL, without port; "" when it has none. */
    public static String getHost(String url) {
        String host = url != null ? Uri.parse(url).getHost() : null;
        return host != null ? host : "";
    }
}
