/*
 * Pushes whether a system proxy is enabled into the core service every 10 seconds. run() sleeps in
 * 5-second steps and checks NetworkUtil2 on every second pass. It ends when interrupted, when
 * cancel() sets the shared id to -1, or when a newer run() takes the id.
 */
package com.pridelix.appspeed.task;

import android.content.Context;

import com.pridelix.appspeed.proxy.CoreHolder;
import com.pridelix.appspeed.proxy.CoreService;
import com.pridelix.appspeed.util.NetworkUtil2;

public class MonitorTask implements ScheduledTask {
    private static volatile long runningThreadId = -1;

    private Context context;
    private CoreService nodeStore;

    public MonitorTask() {
        context = CoreHolder.getContext();
        nodeStore = CoreHolder.getCore();
    }

    @Override
    public String getName() {
        return "MonitorTask";
    }

    @Override
    public void run() {
        runningThreadId = Thread.currentThread().getId();
        int tempCount = 0;
        while (true) {
            if (Thread.interrupted() || runningThreadId != Thread.currentThread().getId() || context == null) {
                return;
            }

            try {
                if (tempCount == 0) {
                    nodeStore.setSystemProxyStatus(NetworkUtil2.isProxyEnabled());

                    // ceil(4 / 2.0) = 2, so the check runs on every second 5-second pass, that is
                    // every 10 seconds.
                    tempCount = (int) Math.ceil(4 / 2.0);
                }
                tempCount--;
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }

    @Override
    public void cancel() {
        runningThreadId = -1;
    }
}
