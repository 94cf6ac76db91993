package com.pridelix.appspeed.task;

/**
 * A task TaskManager submits to its pool; cancel() ends its loop.
 */
public interface ScheduledTask extends Runnable {

    String getName();

    /**
     * Must make run return, and may be called from another thread.
     */
    void cancel();
}
