package com.letv.coresdk.utils;

import android.content.Context;
import android.text.TextUtils;

import java.net.InetSocketAddress;
import java.net.Proxy;

public final class ApnChecker {
    private ApnChecker() {
    }

    /** The HTTP proxy of the current network (an APN's proxy, for one), or null when it has none. */
    @SuppressWarnings("deprecation")
    public static Proxy getProxy(Context context) {
        String host = android.net.Proxy.getHost(context);
        int port = android.net.Proxy.getPort(context);
        // A missing host or a port of 0 or less means no proxy.
        if (TextUtils.isEmpty(host) || port <= 0) {
            return null;
        }
        // Left unresolved, so no DNS lookup happens here.
        return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port));
    }
}
