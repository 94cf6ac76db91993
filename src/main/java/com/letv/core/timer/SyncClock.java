package com.letv.core.timer;

import android.os.SystemClock;

/**
 * A server time taken at one tick of the monotonic clock; it runs on from there.
 */
public class SyncClock {
    /**
     * -1 marks an unset value; both setters must be called before the clock is valid.
     */
    private volatile long serverTime = -1;
    private volatile long syncTick = -1;

    /** The monotonic clock, in ms; unaffected by changes of the device's wall clock. */
    public static long now() {
        return SystemClock.elapsedRealtime();
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    /**
     * Must be a now() reading taken when serverTime was received, or the clock runs off by the
     * gap.
     */
    public void setSyncTick(long syncTick) {
        this.syncTick = syncTick;
    }

    public boolean isValid() {
        return serverTime > 0 && syncTick >= 0;
    }

    /** The server's time now, in ms since the epoch; -1 while not valid. */
    public long currentTimeMillis() {
        if (!isValid()) {
            return -1;
        }
        // Server time 1,000,000 taken at tick 5,000, read at tick 8,000, gives 1,003,000.
        return serverTime + (now() - syncTick);
    }
}
