/*
 * Package-private contract for the object CoreHolder forwards to: it supplies a context, the core
 * service, the settings store, app and device info and the network type, plus a start step that
 * may throw WsException.
 */
package com.pridelix.appspeed.proxy;

import android.content.Context;

import com.pridelix.appspeed.session.SettingsStore;
import com.pridelix.appspeed.core.WsException;
import com.pridelix.appspeed.model.DeviceInfo;
import com.pridelix.appspeed.model.NetworkType;
import com.pridelix.appspeed.model.PathConfig;

interface CoreProvider {

    Context getContext();

    CoreService getCore();

    SettingsStore getPolicy();

    PathConfig getAppInfo();

    DeviceInfo getDeviceInfo();

    NetworkType getSettings();

    void start() throws WsException;

}
