/*
 * Tracks whether the application has a resumed activity, as a lazily created process-wide
 * singleton registered for activity lifecycle callbacks. Resumed activities are pushed onto a
 * stack and removed when paused. The foreground flag turns on at any resume and turns off only
 * when a pause leaves the stack empty outside a configuration change. getInstance must run once
 * with the Application context before peekInstance returns anything but null.
 */
package com.pridelix.appspeed.event;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.pridelix.appspeed.util.ProcessUtil;
import com.pridelix.appspeed.c.LogUtil2;

import java.util.Stack;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Volatile, so the double-checked creation in getInstance hands other threads a tracker that
     * is already registered and seeded.
     */
    private static volatile ActivityTracker instance;

    private boolean foreground;
    private Stack<Activity> activityStack = new Stack<Activity>();

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance(Context context) {
        if (instance == null) {
            synchronized (ActivityTracker.class) {
                if (instance == null) {
                    ActivityTracker tracker = new ActivityTracker();
                    ((Application) context).registerActivityLifecycleCallbacks(tracker);
                    // Seeds the flag from the process state, because activities resumed before
                    // registration produced no callback.
                    tracker.setForeground(ProcessUtil.isAppInForeground(context));
                    // Assigned only after registration and seeding, so a reader never sees a
                    // half-set tracker.
                    instance = tracker;
                }
            }
        }
        return instance;
    }

    public static ActivityTracker peekInstance() {
        if (instance == null) {
            synchronized (ActivityTracker.class) {
                if (instance == null) {
                    LogUtil2.debug("EventDetector", "EventDetector is not initialised");
                }
            }
        }
        return instance;
    }

    public boolean isForeground() {
        return foreground;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (!foreground) {
            foreground = true;
        }
        activityStack.push(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        activityStack.remove(activity);
        // During a configuration change the paused activity is recreated and resumed again, so an
        // empty stack at that point does not mean the app left the foreground.
        if (activityStack.isEmpty() && !activity.isChangingConfigurations()) {
            foreground = false;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

}
