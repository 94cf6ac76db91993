package com.letv.core.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * The main thread's handler, and one background thread's handler for short blocking work.
 */
public final class HandlerUtils {
    private static Handler uiThreadHandler;
    private static Handler workingThreadHandler;

    private HandlerUtils() {
    }

    public static synchronized Handler getUiThreadHandler() {
        if (uiThreadHandler == null) {
            // Created lazily; it posts to the main thread whichever thread builds it.
            uiThreadHandler = new Handler(Looper.getMainLooper());
        }
        return uiThreadHandler;
    }

    public static synchronized Handler getWorkingThreadHandler() {
        // A new thread is started when the old one has died, but handlers handed out before stay
        // bound to the dead looper.
        if (workingThreadHandler == null || !workingThreadHandler.getLooper().getThread().isAlive()) {
            HandlerThread thread = new HandlerThread("letv-working");
            thread.start();
            workingThreadHandler = new Handler(thread.getLooper());
        }
        return workingThreadHandler;
    }
}
