package com.pridelix.appspeed.core;

/**
 * Error of the SDK, carrying the negative error code that init/start return.
 */
public class WsException extends Exception {

    private final int errorCode;

    /**
     * errorCode is meant to be negative, as init/start return it; nothing here enforces that.
     */
    public WsException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
