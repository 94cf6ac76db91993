package com.talrizo.core.util;

import android.net.Uri;

/**
 * URL parts.
 */
public class UrlUtil {

    /** The host of an absolute URL, with its port if it names one (as CDN hosts are written); "" when it has none. */
    public static String getHost(String url) {
        // A bare key or a path has no authority and gives "". User info, if the URL has any, is
        // kept.
        String host = url != null ? Uri.parse(url).getAuthority() : null;
        return host != null ? host : "";
    }
}
