package com.letv.coresdk.http.bean;

/**
 * The common part of a reply: its status (1 success, 0 failure; null when it could not be read),
 * error code and message. Parsers of CacheableRequest fill it in.
 */
public class LetvBaseBean {
    /**
     * An Integer and not an int, so a status that could not be read stays null and is told apart
     * from 0.
     */
    protected Integer resultStatus;
    protected String errorCode;
    protected String message;
    protected boolean fromCache;

    public Integer getResultStatus() {
        return resultStatus;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }
}
