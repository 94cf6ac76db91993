package com.letv.coresdk.http;

import com.letv.core.log.Logger;

/** Log of the HTTP requests of the LeTV core SDK. */
public final class HttpLog {
    private static final String TAG = "HttpLog";

    private HttpLog() {
    }

    /**
     * Goes through Logger.debug, so Logger.setDebug(false) silences it too.
     */
    public static void log(String msg) {
        Logger.debug(TAG, msg);
    }
}
