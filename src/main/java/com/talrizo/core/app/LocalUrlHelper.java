/*
 * Static helpers that recognise app-local URLs, match their path against a screen name, and read
 * query parameters and numeric ids from them.
 */
package com.talrizo.core.app;

import android.net.Uri;

public class LocalUrlHelper {

    /**
     * Only the rf, ft and talrizo schemes with host "local" count as local.
     */
    public static final boolean isLocalUrl(String url) {
        return url != null && (url.startsWith("rf://local/") || url.startsWith("ft://local/") || url.startsWith("talrizo://local/"));
    }

    public static final boolean matchesLocalPath(String url, String name) {
        if (!isLocalUrl(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        return path != null && path.replace("/", "").equals(name.replace("/", ""));
    }

    /**
     * Null when the parameter is absent.
     */
    public static final String getQueryParam(String url, String name) {
        String r = null;
        try {
            r = Uri.parse(url).getQueryParameter(name);
        } catch (NumberFormatException e) {
        }
        return r;
    }

    /**
     * Returns 0 when id is missing, not a number or out of int range. For example, "?id=42" gives
     * 42 and "?id=abc" gives 0. A missing value also lands here, because parseInt(null) throws
     * NumberFormatException.
     */
    public static final int getIntId(String url) {
        int i = 0;
        try {
            i = Integer.parseInt(getQueryParam(url, "id"));
        } catch (NumberFormatException e) {
        }
        return i;
    }

    /**
     * Works the same way as getIntId, but over the long range.
     */
    public static final long getLongId(String url) {
        long i = 0;
        try {
            i = Long.parseLong(getQueryParam(url, "id"));
        } catch (NumberFormatException e) {
        }
        return i;
    }
}
