package com.letv.core.timer;

/**
 * Plain ints, so they fit TimeCallback's int parameter; 0 means success.
 */
public final class TimeErrorCode {
    public static final int TIME_ERROR_OK = 0;
    public static final int TIME_ERROR_FETCH_ERROR = 1;

    private TimeErrorCode() {
    }
}
