package com.letv.core.timer;

/** A source of the right time, synchronised on request. */
public interface TimeSource {
    /**
     * The result comes through the callback, not a return value, so an implementation may finish
     * later on another thread.
     */
    void syncTime(TimeCallback callback);
}
