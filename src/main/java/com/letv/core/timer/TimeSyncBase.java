/*
 * Base for time sources: owns one SyncClock created at construction and reports it to a callback
 * on the UI thread, with a success or fetch-error code chosen from the clock's validity.
 */
package com.letv.core.timer;

import com.letv.core.utils.HandlerUtils;

public abstract class TimeSyncBase implements TimeSource {

    private SyncClock clock = null;

    public TimeSyncBase() {
        clock = new SyncClock();
    }

    protected SyncClock getClock() {
        return this.clock;
    }

    /**
     * A null callback posts nothing; otherwise the same clock is passed in both cases, and only
     * the error code tells the caller whether it is valid.
     */
    protected void dispatchResult(final TimeCallback callback) {
        if (callback != null) {
            HandlerUtils.getUiThreadHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (clock == null) clock = new SyncClock();
                    if (clock.isValid()) {
                        callback.onResult(TimeErrorCode.TIME_ERROR_OK, clock);
                    } else {
                        callback.onResult(TimeErrorCode.TIME_ERROR_FETCH_ERROR, clock);
                    }
                }
            });

        }
    }
}
