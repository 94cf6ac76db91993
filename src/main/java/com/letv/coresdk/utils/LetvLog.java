package com.letv.coresdk.utils;

import com.letv.core.log.Logger;

/** Log of the LeTV core SDK. */
public final class LetvLog {
    private static final String TAG = "LetvLog";

    private LetvLog() {
    }

    public static void i(String msg) {
        // Logged at debug level, not info, under the tag LetvLog.
        Logger.debug(TAG, msg);
    }
}
