package com.pridelix.appspeed.task;

import android.text.TextUtils;

import com.pridelix.appspeed.c.LogUtil2;
import com.pridelix.appspeed.proxy.CoreHolder;
import com.pridelix.appspeed.session.SettingsStore;
import com.pridelix.appspeed.session.TaskManager;

/**
 * The scheduled check started with AppSpeed: every period it looks whether the schedule domain is
 * known and keeps the matching ids task running, as AppSpeed.setUserId and a network change do.
 */
public class DomainCheckTask implements ScheduledTask {
    private static final String TAG = "DomainCheckTask";

    private static volatile long runningThreadId = -1;

    @Override
    public String getName() {
        return DomainCheckTask.TAG;
    }

    @Override
    public void run() {
        runningThreadId = Thread.currentThread().getId();
        while (true) {
            if (Thread.interrupted() || runningThreadId != Thread.currentThread().getId()) {
                return;
            }
            SettingsStore policy = CoreHolder.getPolicy();
            if (policy == null) {
                return;
            }
            String vmsDomainId = policy.getVmsDomainId();
            if (TextUtils.isEmpty(vmsDomainId) || vmsDomainId.equals("0")) {
                TaskManager.stopTask(IdsNodeTask.class);
                if (policy.isEnableAppSpeed()) {
                    TaskManager.startTask(IdsCenterTask.class);
                } else {
                    TaskManager.stopTask(IdsCenterTask.class);
                }
            } else {
                TaskManager.stopTask(IdsCenterTask.class);
                if (policy.isEnableAppSpeed()) {
                    TaskManager.startTask(IdsNodeTask.class);
                } else {
                    TaskManager.stopTask(IdsNodeTask.class);
                }
            }
            LogUtil2.debug(TAG, "domain checked, appSpeed enabled: " + policy.isEnableAppSpeed());
            try {
                Thread.sleep(policy.getPeriod() * 1000L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Override
    public void cancel() {
        runningThreadId = -1;
    }
}
