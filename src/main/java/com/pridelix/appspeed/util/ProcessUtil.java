package com.pridelix.appspeed.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.Iterator;
import java.util.List;

public class ProcessUtil {

    public static boolean isAppInForeground(Context context) {
        ActivityManager myActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = myActivityManager.getRunningTasks(1);
        if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
            ActivityManager.RunningTaskInfo runningTaskInfo =runningTaskInfos.get(0);
            ComponentName componentName = runningTaskInfo.topActivity;
            return getCurrentProcessName(context).equals(componentName.getPackageName());
        }
        return false;
    }

    public static String getCurrentProcessName(Context context) {
        String processName = "unknown";
        if (context != null) {
            try {
                int pid = android.os.Process.myPid();
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
                Iterator<ActivityManager.RunningAppProcessInfo> iterator = procInfos.iterator();
                while (iterator.hasNext()) {
                    ActivityManager.RunningAppProcessInfo procInfo = iterator.next();
                    if (procInfo.pid == pid) {
                        processName = procInfo.processName;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return processName;
    }
}
