package com.talrizo.core.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One shared timer thread for the app's TimerTasks; tasks run off the main thread.
 */
public class TimerUtil {

    private static Timer timer;

    /** Creates the shared timer if it is not running yet. */
    public static synchronized void init() {
        if (timer == null) {
            // A daemon thread, so a pending task does not keep the process alive.
            timer = new Timer("TimerUtil", true);
        }
    }

    private static synchronized Timer timer() {
        init();
        return timer;
    }

    public static void schedule(TimerTask task, long delay) {
        // All tasks share one thread, so a slow task delays the rest. A task already scheduled or
        // cancelled throws IllegalStateException.
        timer().schedule(task, delay);
    }

    public static void schedule(TimerTask task, long delay, long period) {
        timer().schedule(task, delay, period);
    }
}
