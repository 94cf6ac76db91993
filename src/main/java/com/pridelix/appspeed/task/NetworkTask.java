package com.pridelix.appspeed.task;

/**
 * A scheduled task that sends requests and takes their outcome through these callbacks.
 */
public interface NetworkTask extends ScheduledTask {

    void onSuccess(String content);

    /**
     * The server refused the request time; the argument is the server time to sync to.
     */
    void onTimeOutOfSync(long timeOffset);

    void onRedirect(String redirectUrl);

    /**
     * The status arrives as text; compare it as text, not as a number.
     */
    void onFailure(String httpStatusCode, String failureMessage);

    void onNetworkError(String error);
}
