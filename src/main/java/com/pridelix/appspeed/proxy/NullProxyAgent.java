/*
 * Implements CoreProvider with no behaviour at all: start() does nothing and every getter returns
 * null, so any caller that holds this provider must handle null settings, app info, device info,
 * policy, core and context.
 */
package com.pridelix.appspeed.proxy;

import android.content.Context;

import com.pridelix.appspeed.core.WsException;
import com.pridelix.appspeed.model.DeviceInfo;
import com.pridelix.appspeed.model.NetworkType;
import com.pridelix.appspeed.model.PathConfig;
import com.pridelix.appspeed.session.SettingsStore;

public class NullProxyAgent implements CoreProvider {

    /**
     * Never throws and starts nothing, so no connectivity receiver or core service exists
     * afterwards.
     */
    @Override
    public void start() throws WsException {

    }

    @Override
    public NetworkType getSettings() {
        return null;
    }

    @Override
    public PathConfig getAppInfo() {
        return null;
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return null;
    }

    @Override
    public SettingsStore getPolicy() {
        return null;
    }

    @Override
    public CoreService getCore() {
        return null;
    }

    @Override
    public Context getContext() {
        return null;
    }
}
