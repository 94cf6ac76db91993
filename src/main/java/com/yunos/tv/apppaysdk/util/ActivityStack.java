/*
 * Keeps a static list of open activities so one can be finished by its class from elsewhere;
 * pushActivity adds each activity once and removeActivity drops it.
 */
package com.yunos.tv.apppaysdk.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {

    private static List<Activity> activities = new ArrayList<Activity>();

    /**
     * Matches the exact runtime class, so subclasses are not found; only the first match is
     * finished and removed.
     */
    public static boolean finishActivity(Class cls) {
        int removeId = -1;
        for(int i = 0; i <activities.size(); ++i){
            if(activities.get(i).getClass() == cls){
                removeId = i;
                break;
            }
        }
        LogUtil2.debug("app_pay_sdk", "popAndFinish removeId:" + removeId);
        if (removeId != -1) {
            activities.get(removeId).finish();
            activities.remove(removeId);
            return true;
        }
        return false;
    }

    public static boolean removeActivity(Activity act) {
        if (activities.contains(act)) {
            return activities.remove(act);
        }
        else {
            return false;
        }
    }

    public static void pushActivity(Activity act) {
        if (!activities.contains(act)) {
            activities.add(act);
        }
        else {
            // A repeated push finishes the activity being pushed rather than adding it twice.
            LogUtil2.debug("app_pay_sdk", "add activity,but already exist!" + act.getLocalClassName());
            act.finish();
        }
    }
}
