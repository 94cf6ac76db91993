/*
 * Records foreground and background events for the current user and periodically uploads them as
 * one gzip file per user. run() sleeps in 10-second steps. On each pass it starts the
 * EventRecorder with a START event if needed and records the current ActivityTracker state. Once
 * per report cycle it loads all stored records, writes them per user to sdk_events.gz and executes
 * a FileUploadRequest. onSuccess clears uploaded records. Failures and exhausted retries ask the
 * recorder to drop records above 1000.
 */
package com.pridelix.appspeed.task;

import android.content.Context;
import android.text.TextUtils;

import com.pridelix.appspeed.c.LogUtil2;
import com.pridelix.appspeed.model.SdkSession;
import com.pridelix.appspeed.event.ActivityTracker;
import com.pridelix.appspeed.event.EventRecord;
import com.pridelix.appspeed.event.EventRecorder;
import com.pridelix.appspeed.event.EventType;
import com.pridelix.appspeed.proxy.CoreHolder;
import com.pridelix.appspeed.request.FileUploadRequest;
import com.pridelix.appspeed.session.SettingsStore;
import com.pridelix.appspeed.util.FileUtil;
import com.pridelix.appspeed.util.GzipCompressor;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StatisticsUploadTask implements NetworkTask {
    private static final String TAG = "DspStatisticsTask";

    /**
     * Holds the number of users in the last upload round. Each onSuccess decreases it, and its
     * value decides whether one user's records or all records are cleared.
     */
    private int pendingUserCount;

    private Context context;
    private SettingsStore preferences;
    private FileUploadRequest uploadTask;

    /**
     * Refreshed from EventRecorder.peekInstance() on each pass. Callbacks and cancel() act on the
     * recorder seen by the latest pass and do nothing while it is null.
     */
    private EventRecorder eventReporter;
    private int retryCount;

    /**
     * Shared by all instances. A newer run() or cancel() changes it, and the older loop returns at
     * its next check.
     */
    private static volatile long runningThreadId = -1;

    public StatisticsUploadTask() {
        retryCount = 0;
        pendingUserCount = 0;

        context = CoreHolder.getContext();
        preferences = CoreHolder.getPolicy();
        uploadTask = new FileUploadRequest(this);
    }

    @Override
    public String getName() {
        return StatisticsUploadTask.TAG;
    }

    @Override
    public void run() {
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
                String actionReportUrl = preferences.getActionReportUrl();

                eventReporter = EventRecorder.peekInstance();
                // Events are recorded only when a recorder exists, a report URL is set and the
                // session has a user id.
                if (eventReporter != null && !TextUtils.isEmpty(actionReportUrl) && !TextUtils.isEmpty(SdkSession.getInstance().getUserId())) {
                    // START is recorded just before the recorder starts, so each started recorder
                    // begins with it.
                    if (!eventReporter.isRunning()) {
                        eventReporter.recordEvent(EventType.START, preferences.getAuthResult());
                        eventReporter.start();
                    }
                    ActivityTracker tracker = ActivityTracker.peekInstance();
                    if (tracker != null) {
                        // Recorded on every 10-second pass, not only on report cycles, so app
                        // state is sampled at that rate.
                        EventType eventType = tracker.isForeground() ? EventType.FOREGROUND : EventType.BACKGROUND;
                        eventReporter.recordEvent(eventType, preferences.getAuthResult());
                    }
                }
                if (tempCount == 0) {
                    if (!TextUtils.isEmpty(actionReportUrl) && eventReporter != null) {
                        ConcurrentHashMap<String, List<EventRecord>> eventRecords = eventReporter.loadAllRecords();
                        pendingUserCount = eventRecords.size();

                        for (Map.Entry<String, List<EventRecord>> entry : eventRecords.entrySet()) {
                            String userId = entry.getKey();
                            List<EventRecord> records = entry.getValue();

                            LogUtil2.debug(TAG, "用户ID\t当前时刻\t状态\t启动时间\t事件开始时间\t鉴权结果\t节点");
                            StringBuilder sb = new StringBuilder();
                            for (EventRecord record : records) {
                                LogUtil2.debug(TAG, record.toLogLine());
                                sb.append(record.toString()).append('\n');
                            }
                            // Each user's records become one line per record, are gzip-compressed,
                            // and are written under the same file name in the app storage path
                            // before that user's upload is executed.
                            byte[] eventBytes = GzipCompressor.compress(sb.toString());
                            String filePath = CoreHolder.getAppInfo().getStoragePath();
                            File file = FileUtil.writeBytesToFile(eventBytes, filePath, "sdk_events.gz");
                            // With no file returned, nothing is uploaded for that user and the
                            // records stay for the next cycle.
                            if (file != null) {
                                uploadTask.setUrl(actionReportUrl);
                                uploadTask.setAppInfo(CoreHolder.getAppInfo());
                                uploadTask.setDeviceInfo(CoreHolder.getDeviceInfo());
                                uploadTask.setUserId(userId);
                                uploadTask.setFile(file);
                                uploadTask.execute();
                            }
                        }
                    }

                    // Counts 10-second passes: a cycle of 300 gives ceil(30.0) = 30 passes, which
                    // is 300 seconds; a cycle of 25 gives 3 passes, which is 30 seconds.
                    tempCount = (int) Math.ceil(preferences.getActionReportCycle() / 10.0);
                }
                tempCount--;
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                e.printStackTrace();
                if (tempCount == 0) {
                    tempCount = (int) Math.ceil(preferences.getActionReportCycle() / 10.0);
                }
                tempCount--;
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }

    @Override
    public void onSuccess(String content) {
        LogUtil2.debug(TAG, "Success upload events of user: " + content);
        pendingUserCount--;
        if (eventReporter != null) {
            // content is passed on as the user id. With 3 users, the first success leaves 2, so
            // only that user's records are cleared; the second leaves 1, so all records are
            // cleared.
            if (pendingUserCount > 1) {
                eventReporter.clearUserRecords(content);
            } else {
                eventReporter.clearRecords();
            }
        }

        retryCount = 0;
    }

    @Override
    public void onTimeOutOfSync(long timeOffset) {
        // Unlike the other tasks, no offset is applied here; the same upload is simply re-sent, up
        // to three times.
        if (retryCount < 3) {
            LogUtil2.debug(TAG, "Retrying caused by DSP return failed");
            retryCount++;
            uploadTask.execute();
        } else {
            retryCount = 0;
            trimStoredEvents();
            LogUtil2.error(TAG, "Failed to retry");
        }
    }

    @Override
    public void onRedirect(String redirectUrl) {
        //no-op
    }

    @Override
    public void onFailure(String httpStatusCode, String failureMessage) {
        LogUtil2.error(TAG, httpStatusCode + " " + failureMessage);
        trimStoredEvents();
        retryCount = 0;
    }

    @Override
    public void onNetworkError(String error) {
        LogUtil2.error(TAG, "Network Exception: " + error);
        if (retryCount < 3) {
            retryCount++;
            LogUtil2.error(TAG, "Retrying caused by network exception");
            uploadTask.execute();
        } else {
            retryCount = 0;
            trimStoredEvents();
            LogUtil2.error(TAG, "Failed to retry");
        }
    }

    @Override
    public void cancel() {
        // The recorder is stopped only if it is running. Setting -1 afterwards ends the loop at
        // its next check.
        if (eventReporter != null && eventReporter.isRunning()) {
            eventReporter.stop();
        }
        retryCount = 0;
        runningThreadId = -1;
    }

    /**
     * Caps the stored records once an upload gives up. With 1250 records stored, trimRecords
     * receives 250; with 1000 or fewer, the store is left untouched.
     */
    private void trimStoredEvents() {
        if (eventReporter != null) {
            int count = eventReporter.countRecords();
            if (count > 1000) {
                count -= 1000;
                eventReporter.trimRecords(count);
            }
        }
    }
}
