/*
 * Exception that carries an int error code along with its message and cause; the cause-only
 * constructor takes its message from the cause.
 */
package com.ixvevio.pay.request;

class RequestException extends Exception {
    private int errorCode;

    public RequestException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public RequestException(int errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
