/*
 * Polls a node URL with the current domain id and turns the reply into a ConfigResponse that
 * switches flow on or off in the core. When the domain id is unchanged since the last poll, the
 * request also carries proxy status from HttpHandler. run() sleeps in 5-second steps and sends an
 * ExtendedClientInfoRequest once per node TTL. It stops when interrupted, when cancelled, or when
 * a newer run() takes the shared thread id. onSuccess saves the config and tells the core its
 * strategy expired; onFailure resets the auth to defaults and does the same. IdsCenterTask
 * restarts and stops this task.
 */
package com.pridelix.appspeed.task;

import android.content.Context;
import android.text.TextUtils;

import com.pridelix.appspeed.c.LogLevel;
import com.pridelix.appspeed.c.LogUtil2;
import com.pridelix.appspeed.model.ClientRequest;
import com.pridelix.appspeed.model.ConfigResponse;
import com.pridelix.appspeed.model.SdkSession;
import com.pridelix.appspeed.event.EventRecorder;
import com.pridelix.appspeed.proxy.CoreHolder;
import com.pridelix.appspeed.proxy.CoreService;
import com.pridelix.appspeed.request.ExtendedClientInfoRequest;
import com.pridelix.appspeed.session.SettingsStore;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.albetor.android.matoid.service.mtunnel.HttpHandler;

public class IdsNodeTask implements NetworkTask {
    private static final String TAG = "IdsNodeTask";

    private int retryCount;
    private Context context;
    private SettingsStore preferences;
    private ExtendedClientInfoRequest nodeRequest;
    private CoreService nodeStore;

    /**
     * Shared by all instances. A newer run() overwrites it and cancel() sets -1; either way an
     * older loop sees a mismatch and returns.
     */
    private static volatile long runningThreadId = -1;

    public IdsNodeTask() {
        retryCount = 0;

        context = CoreHolder.getContext();
        preferences = CoreHolder.getPolicy();
        nodeRequest = new ExtendedClientInfoRequest(this);
    }

    @Override
    public String getName() {
        return IdsNodeTask.TAG;
    }

    @Override
    public void run() {
        nodeStore = CoreHolder.getCore();

        runningThreadId = Thread.currentThread().getId();
        int tempCount = 0;
        while (true) {
            if (Thread.interrupted() || runningThreadId != Thread.currentThread().getId()) {
                return;
            }

            try {
                if (context == null) {
                    return;
                }
                if (tempCount == 0) {
                    String nodeUrl = preferences.getNodeUrl();
                    String domainId = preferences.getVmsOrDomainId();

                    // Both the URL and the domain id are required. If either is empty the request
                    // is skipped, but the TTL countdown is still reset.
                    if (!TextUtils.isEmpty(nodeUrl) && !TextUtils.isEmpty(domainId)) {
                        nodeRequest.setUrl(nodeUrl);
                        nodeRequest.setSessionId(domainId);
                        // Proxy stats are attached only when the domain id matches the one from
                        // the previous poll. After a change, both the request and the session drop
                        // their extra data, so the first poll for a new domain carries no stats.
                        if (preferences.getLastDomainId().equals(domainId)) {
                            ClientRequest.IpStatus ipStatus = new ClientRequest.IpStatus();
                            ipStatus.setSquidStats(HttpHandler.getProxyStatusMap(true));
                            ipStatus.setFrigateStats(HttpHandler.getProxyStatusMap(false));
                            nodeRequest.setExtra(ipStatus);
                        } else {
                            nodeRequest.setExtra(null);
                            SdkSession.getInstance().setExtra(null);
                        }
                        // Saved whether or not stats were attached, so the poll after a change
                        // compares equal and includes stats again.
                        preferences.setLastDomainId(domainId);
                        nodeRequest.setDeviceInfo(CoreHolder.getDeviceInfo());
                        nodeRequest.setAppInfo(CoreHolder.getAppInfo());
                        // Carries the auth result and auth time currently held in SettingsStore.
                        nodeRequest.setSubInfo(preferences.getAuthResult(), preferences.getAuthTime());
                        nodeRequest.execute();
                    }

                    // Same countdown as the center task: a TTL of 30 gives ceil(6.0) = 6 passes of
                    // 5 seconds. With a TTL of 0 or below the counter drops under 0, so no later
                    // request is sent.
                    tempCount = (int) Math.ceil(preferences.getNodeTtl() / 5.0);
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
        LogUtil2.info(TAG, "NodeInfo: " + content);
        if (!TextUtils.isEmpty(content)) {
            try {
                Gson gson = new Gson();
                ConfigResponse config = gson.fromJson(content, ConfigResponse.class);
                preferences.saveAuth(config);

                // Read after saveAuth, so the flag comes from settings that already include this
                // response. The core is told its strategy expired only after the flag is set.
                nodeStore.setFlowEnabled(preferences.isAppSpeedEnabled());
                nodeStore.onStrategyExpired();
            } catch (JsonParseException e) {
                LogUtil2.error(TAG, "JsonParse Exception " + e.getMessage());
                LogUtil2.log(LogLevel.ERROR, "Parse Error on IDS-Node", e.getMessage());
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
            nodeRequest.syncServerTime(timeOffset);
            // The same offset is also passed to EventRecorder before the retry.
            EventRecorder.getInstance(timeOffset);
            LogUtil2.debug(TAG, "Retrying caused by time is out-of-sync");
            nodeRequest.execute();
        } else {
            retryCount = 0;
            LogUtil2.error(TAG, "Failed to retry");
        }
    }

    @Override
    public void onRedirect(String redirectUrl) {
        LogUtil2.debug(TAG, "Redirect to " + redirectUrl);
        nodeRequest.setUrl(redirectUrl);
        nodeRequest.execute();
    }

    @Override
    public void onFailure(String httpStatusCode, String failureMessage) {
        // Only the auth is reset here. The node URL saved by the center task is kept, so polling
        // continues at the next TTL.
        preferences.saveAuth(ConfigResponse.createDefault());
        nodeStore.onStrategyExpired();

        LogUtil2.error(TAG, httpStatusCode + " " + failureMessage);
        LogUtil2.log(LogLevel.ERROR, "Request Failed on IDS Node", httpStatusCode + " " + failureMessage);

        retryCount = 0;
    }

    @Override
    public void onNetworkError(String error) {
        LogUtil2.error(TAG, "Network Exception: " + error);
        // Three re-sends at most: the fourth network error takes the else branch, resets the count
        // and logs the failure.
        if (retryCount < 3) {
            retryCount++;
            LogUtil2.error(TAG, "Retrying caused by network exception");
            nodeRequest.execute();
        } else {
            retryCount = 0;
            LogUtil2.error(TAG, "Failed to retry");
            LogUtil2.log(LogLevel.ERROR, "Network Exception on IDS Node", error);
        }
    }

    @Override
    public void cancel() {
        retryCount = 0;
        runningThreadId = -1;
    }
}
