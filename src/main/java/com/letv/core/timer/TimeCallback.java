package com.letv.core.timer;

/**
 * Hears the outcome of a TimeSource.syncTime request.
 */
public interface TimeCallback {
    /**
     * @param errorCode one of {@link TimeErrorCode}
     * @param clock     the clock, valid when errorCode is TIME_ERROR_OK
     */
    void onResult(int errorCode, SyncClock clock);
}
