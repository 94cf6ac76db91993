/*
 * Static access point that forwards each call to one swappable CoreProvider; until setProvider
 * installs another, calls go to a NullProxyAgent default. The lock makes each swap and each read
 * of the provider atomic. A forwarded call still runs on whichever provider was current when it
 * began.
 */
package com.pridelix.appspeed.proxy;

import android.content.Context;

import com.pridelix.appspeed.session.SettingsStore;
import com.pridelix.appspeed.core.WsException;
import com.pridelix.appspeed.model.DeviceInfo;
import com.pridelix.appspeed.model.NetworkType;
import com.pridelix.appspeed.model.PathConfig;

public class CoreHolder {

    private static final Object lock = new Object();

    private static NullProxyAgent defaultProvider = new NullProxyAgent();
    private static CoreProvider provider = defaultProvider;

    private static CoreProvider getProvider() {
        synchronized (lock) {
            return provider;
        }
    }

    public static void setProvider(CoreProvider provider) {
        synchronized (lock) {
            // Null restores the default instead of being stored, so getProvider never returns
            // null.
            if (provider == null) {
                CoreHolder.provider = defaultProvider;
            } else {
                CoreHolder.provider = provider;
            }
        }
    }

    public static void start() throws WsException {
        getProvider().start();
    }

    public static NetworkType getSettings() {
        return getProvider().getSettings();
    }

    public static PathConfig getAppInfo() {
        return getProvider().getAppInfo();
    }

    public static DeviceInfo getDeviceInfo() {
        return getProvider().getDeviceInfo();
    }

    public static SettingsStore getPolicy() {
        return getProvider().getPolicy();
    }

    public static CoreService getCore() {
        return getProvider().getCore();
    }

    public static Context getContext() {
        return getProvider().getContext();
    }

}
