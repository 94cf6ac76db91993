/*
 * Polls a center URL from SettingsStore on a background loop and turns each reply into a
 * ScheduleConfig that decides whether IdsNodeTask runs. run() sends a ClientInfoRequest once per
 * center TTL, sleeping in 5-second steps. It exits when interrupted, when cancel() runs, or when
 * another run() takes over the shared thread id. onSuccess saves the config and restarts or stops
 * IdsNodeTask. onFailure stops IdsNodeTask, resets node and auth settings to defaults, and then
 * tells the core its strategy expired. Skew and network errors re-send up to three times.
 */
package com.pridelix.appspeed.task;

import android.content.Context;
import android.text.TextUtils;

import com.pridelix.appspeed.c.LogLevel;
import com.pridelix.appspeed.c.LogUtil2;
import com.pridelix.appspeed.model.ConfigResponse;
import com.pridelix.appspeed.model.ScheduleConfig;
import com.pridelix.appspeed.proxy.CoreHolder;
import com.pridelix.appspeed.proxy.CoreService;
import com.pridelix.appspeed.request.ClientInfoRequest;
import com.pridelix.appspeed.session.SettingsStore;
import com.pridelix.appspeed.session.TaskManager;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class IdsCenterTask implements NetworkTask {
    private static final String TAG = "IdsCenterTask";

    private int retryCount;
    private Context context;
    private SettingsStore preferences;
    private ClientInfoRequest centerRequest;
    private CoreService nodeStore;

    /**
     * Static, so it is shared by every instance. The newest run() claims it, and any older loop
     * sees a different id and returns. cancel() sets -1, which matches no thread id, so the loop
     * ends at its next check, within 5 seconds.
     */
    private static volatile long runningThreadId = -1;

    public IdsCenterTask() {
        retryCount = 0;

        context = CoreHolder.getContext();
        preferences = CoreHolder.getPolicy();
        centerRequest = new ClientInfoRequest(this);
    }

    @Override
    public String getName() {
        return IdsCenterTask.TAG;
    }

    @Override
    public void run() {
        // Fetched here rather than in the constructor. onFailure relies on it, and it is set
        // before the first request goes out.
        nodeStore = CoreHolder.getCore();

        runningThreadId = Thread.currentThread().getId();
        int tempCount = 0;
        while (true) {
            if (Thread.interrupted() || runningThreadId != Thread.currentThread().getId() || context == null) {
                return;
            }

            try {
                if (tempCount == 0) {
                    String centerUrl = preferences.getIdsUrl();

                    // With no URL saved nothing is sent, but the countdown below is still reset,
                    // so the URL is read again one TTL later.
                    if (!TextUtils.isEmpty(centerUrl)) {
                        centerRequest.setUrl(centerUrl);
                        centerRequest.setDeviceInfo(CoreHolder.getDeviceInfo());
                        centerRequest.setAppInfo(CoreHolder.getAppInfo());
                        centerRequest.execute();
                    }

                    // Counts 5-second sleeps until the next request. A TTL of 60 gives ceil(12.0)
                    // = 12 passes, which is 60 seconds; a TTL of 7 gives 2 passes, which is 10
                    // seconds. With a TTL of 0 or below, the counter is -1 or lower after the
                    // decrement and does not reach 0 again, so no later request is sent.
                    tempCount = (int) Math.ceil(preferences.getCenterTtl() / 5.0);
                }
                tempCount--;
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Override
    public void onSuccess(String content) {
        LogUtil2.info(TAG, "CenterInfo: " + content);
        if (!TextUtils.isEmpty(content)) {
            try {
                Gson gson = new Gson();
                ScheduleConfig node = gson.fromJson(content, ScheduleConfig.class);
                preferences.saveNode(node);
                // IdsNodeTask is restarted only when app speed is enabled and the new config names
                // a subsystem URL; otherwise it is stopped.
                if (preferences.isEnableAppSpeed() && !TextUtils.isEmpty(node.getSubSystemUrl())) {
                    TaskManager.restartTask(IdsNodeTask.class);
                } else {
                    TaskManager.stopTask(IdsNodeTask.class);
                }
            } catch (JsonParseException e) {
                LogUtil2.error(TAG, "JsonParse Exception " + e.getMessage());
                LogUtil2.log(LogLevel.ERROR, "Parse Error on IDS-Center", e.getMessage());
            }
        } else {
            LogUtil2.debug(TAG, "Content is empty");
        }

        retryCount = 0;
    }

    @Override
    public void onTimeOutOfSync(long timeOffset) {
        if (retryCount < 3) {
            retryCount++;
            centerRequest.syncServerTime(timeOffset);
            LogUtil2.debug(TAG, "Retrying caused by time is out-of-sync");
            centerRequest.execute();
        } else {
            retryCount = 0;
            LogUtil2.error(TAG, "Failed to retry");
        }
    }

    @Override
    public void onRedirect(String redirectUrl) {
        LogUtil2.debug(TAG, "Redirect to " + redirectUrl);
        centerRequest.setUrl(redirectUrl);
        centerRequest.execute();
    }

    @Override
    public void onFailure(String httpStatusCode, String failureMessage) {
        // The node task is stopped first, then node and auth settings are replaced by their
        // defaults.
        TaskManager.stopTask(IdsNodeTask.class);
        preferences.saveNode(ScheduleConfig.createDefault());
        preferences.saveAuth(ConfigResponse.createDefault());
        // Runs only after both defaults have been saved.
        nodeStore.onStrategyExpired();

        LogUtil2.error(TAG, httpStatusCode + " " + failureMessage);
        LogUtil2.log(LogLevel.ERROR, "Request Failed on IDS Center", httpStatusCode + " " + failureMessage);

        retryCount = 0;
    }

    @Override
    public void onNetworkError(String error) {
        LogUtil2.error(TAG, "Network Exception: " + error);
        if (retryCount < 3) {
            retryCount++;
            LogUtil2.error(TAG, "Retrying caused by network exception");
            centerRequest.execute();
        } else {
            retryCount = 0;
            LogUtil2.error(TAG, "Failed to retry");
            LogUtil2.log(LogLevel.ERROR, "Network Exception on IDS Center", error);
        }
    }

    @Override
    public void cancel() {
        retryCount = 0;
        runningThreadId = -1;
    }
}
