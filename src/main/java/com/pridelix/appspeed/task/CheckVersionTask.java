/*
 * Reports this build's fixed version code to a version-check endpoint, at most once per code.
 * run() compares the code saved in SettingsStore with the built-in one and sends a MacInfoRequest
 * only when they differ. The request reports back through the NetworkTask callbacks below, which
 * share one retryCount. A non-empty success body saves the current code so later runs send
 * nothing. Time-skew and network errors re-send the same request up to three times.
 */
package com.pridelix.appspeed.task;

import android.text.TextUtils;

import com.pridelix.appspeed.c.LogUtil2;
import com.pridelix.appspeed.proxy.CoreHolder;
import com.pridelix.appspeed.request.MacInfoRequest;
import com.pridelix.appspeed.session.SettingsStore;

public class CheckVersionTask implements NetworkTask {
    private static final String TAG = "CheckVersionTask";

    /**
     * Retries spent on the current request; each terminal callback resets it to 0 so the next
     * request starts with a full budget of three.
     */
    private int retryCount;
    private MacInfoRequest checkVersionRequest;
    private SettingsStore preferences;
    private String currentVersionCode;

    public CheckVersionTask() {
        retryCount = 0;
        checkVersionRequest = new MacInfoRequest(this);
        preferences = CoreHolder.getPolicy();
        // Compared as a string against the saved check code, so both must use the same decimal
        // form.
        currentVersionCode = String.valueOf(172);
    }

    @Override
    public String getName() {
        return CheckVersionTask.TAG;
    }

    @Override
    public void run() {
        String serverVersionCode = preferences.getCheckVersionCode();

        // Check only when this version code has not been saved by a successful check yet
        if (currentVersionCode == null || !currentVersionCode.equals(serverVersionCode)) {
            checkVersionRequest.setDeviceInfo(CoreHolder.getDeviceInfo());
            checkVersionRequest.setAppInfo(CoreHolder.getAppInfo());
            checkVersionRequest.setUrl("http://vms.ott.example:9001/vms/is/version/checkVersion");
            checkVersionRequest.execute();
        }
    }

    @Override
    public void onSuccess(String content) {
        // An empty body counts as a reply but saves nothing, so the next run() asks again.
        if (!TextUtils.isEmpty(content)) {
            LogUtil2.debug(TAG, "Success: "+content);
            preferences.saveCheckVersionCode(currentVersionCode);
            LogUtil2.debug(TAG, "saveCheckVersionCode: "+currentVersionCode);
            cancel();
        } else {
            LogUtil2.debug(TAG, "Success, content is empty");
        }
        retryCount = 0;
    }

    @Override
    public void onTimeOutOfSync(long timeOffset) {
        // Allows three re-sends: retryCount goes 0→1→2→3, and the fourth skew report takes the
        // else branch and resets it.
        if (retryCount < 3) {
            retryCount++;
            // The server's offset is applied to the request before it is re-sent, so the retry
            // carries corrected time.
            checkVersionRequest.syncServerTime(timeOffset);
            LogUtil2.debug(TAG, "Retrying caused by time is out-of-sync");
            checkVersionRequest.execute();
        } else {
            LogUtil2.debug(TAG, "Failed to retry");
            retryCount = 0;
        }
    }

    @Override
    public void onRedirect(String redirectUrl) {
        LogUtil2.debug(TAG, "Redirect to " + redirectUrl);
        // The redirect target replaces the URL on the shared request object for later executions
        // too, and it does not count against retryCount.
        checkVersionRequest.setUrl(redirectUrl);
        checkVersionRequest.execute();
    }

    @Override
    public void onFailure(String httpStatusCode, String failureMessage) {
        LogUtil2.error(TAG, httpStatusCode + " " + failureMessage);

        retryCount = 0;
    }

    @Override
    public void onNetworkError(String error) {
        LogUtil2.error(TAG, "Network Exception: " + error);
        if (retryCount < 3) {
            retryCount++;
            LogUtil2.error(TAG, "Retrying caused by network exception");
            checkVersionRequest.execute();
        } else {
            LogUtil2.error(TAG, "Failed to retry");
            retryCount = 0;
        }
    }

    @Override
    public void cancel() {
        retryCount = 0;
    }
}
