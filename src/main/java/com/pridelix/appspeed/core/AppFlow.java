/*
 * Starts the SDK in one call: it builds InitParams with the given key and the fixed channel "DEF",
 * then runs AppSpeed.init. If init returns a nonzero code, that code is returned and
 * AppSpeed.start is not called. Only after start succeeds does it set the static flag that
 * AppSpeed checks before doing its work.
 */
package com.pridelix.appspeed.core;

import android.content.Context;

public class AppFlow {

    private static boolean started = false;

    public static synchronized int autoStart(Context context, String appKey) throws WsException {
        InitParams param = new InitParams.Builder()
                .setAppKey(appKey)
                .setChannelId("DEF")
                .build();

        int errorCode = AppSpeed.init(context, param);
        if (errorCode != 0) {
            return errorCode;
        }

        AppSpeed.start();
        // Once this is true, the guarded bodies of AppSpeed's init, start, stop and setUserId are
        // skipped, so later calls through them do nothing.
        started = true;
        return 0;
    }

    protected static boolean isStarted() {
        return started;
    }

}
