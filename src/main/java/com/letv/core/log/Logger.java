package com.letv.core.log;

import android.util.Log;

/**
 * Debug log of the LeTV parts, under a tag. LeIntermodalSdk.setDebug turns it on or off.
 */
public class Logger {
    /**
     * On by default. volatile, so a setDebug call on one thread is seen by loggers on others.
     */
    private static volatile boolean debug = true;

    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    /**
     * Global: it switches every Logger and HttpLog at once.
     */
    public static void setDebug(boolean on) {
        debug = on;
    }

    public void log(String msg) {
        debug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }
}
