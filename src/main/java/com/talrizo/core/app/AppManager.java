/*
 * A process-wide singleton that holds the app's AppInfo, the list of live activities, the debug
 * and foreground flags, and a cached distribution channel. Most getters delegate to the AppInfo
 * and fall back to fixed defaults until setAppInfo has been called: "android" for the platform,
 * null for the variant and version, "" for the name, and false for the flags. getEnvName and
 * isTestMode treat a missing AppInfo as an online build. Callers keep the activity list current
 * through addActivity and removeActivity, and the finish methods act only on what the list holds.
 */
package com.talrizo.core.app;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class AppManager {
    private static final AppManager instance = new AppManager();

    public static AppManager getInstance() {
        return instance;
    }

    private boolean debugMode;

    /**
     * Activities in the order they were added, so the last entry is the top activity. add does not
     * check for duplicates.
     */
    private List<Activity> activities = new ArrayList<Activity>();

    private AppInfo appInfo;


    private String channel;

    private boolean appActive;

    /**
     * Returns this so calls can be chained. Replacing the info does not clear a channel that
     * getChannel has already cached.
     */
    public AppManager setAppInfo(AppInfo info) {
        if(this.appInfo!=info) {
            this.appInfo = info;
        }
        return this;
    }

    public void addActivity(Activity a) {
        this.activities.add(a);
    }

    public void removeActivity(Activity a) {
        this.activities.remove(a);
    }

    /**
     * Finishes every tracked activity that is not an instance of any of the given classes. With no
     * classes, every activity finishes. overridePendingTransition(0, 0) suppresses the exit
     * animation, and any exception ends the loop silently.
     */
    public void finishActivitiesExcept(Class<?>... clss) {
        try {
            for (Activity a : this.activities) {
                boolean contains = false;
                for (Class<?> cls : clss) {
                    if (cls.isInstance(a)) {
                        contains = true;
                        break;
                    }
                }
                if (!contains) {
                    a.finish();
                    a.overridePendingTransition(0, 0);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Null when no activity is tracked.
     */
    public Activity getTopActivity() {
        return this.activities.size() > 0 ? this.activities.get(this.activities.size() - 1) : null;
    }

    /**
     * Iterates over a copy, so the tracked list can change while the activities finish.
     */
    public void finishAll() {
        List<Activity> aa = new ArrayList<Activity>();
        aa.addAll(this.activities);
        for (Activity a : aa) {
            a.finish();
        }
    }

    public String getPlatform() {
        return this.appInfo!=null ? this.appInfo.getPlatform() : "android";
    }


    public String getVariant() {
        return this.appInfo!=null ? this.appInfo.getVariant() : null;
    }

    public String getAppName() {
        return this.appInfo!=null ? this.appInfo.getAppName() : "";
    }

    public AppInfo getAppInfo() {
        return this.appInfo;
    }


    public Context getAppContext() {
        if(this.appInfo!=null) {
            return this.appInfo.getApplicationContext();
        }
        return null;
    }

    public boolean isTvApp() {
        return this.appInfo!=null ? this.appInfo.isTv() : false;
    }

    public boolean isYogaApp() {
        return this.appInfo!=null ? this.appInfo.isYoga() : false;
    }

    public boolean isUserServerAuth() {
        return this.appInfo!=null ? this.appInfo.userServerToAuth() : false;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isDebug() {
        return this.debugMode;
    }

    /**
     * A build that does not talk to the production servers.
     */
    public boolean isTestMode() {
        // False when no AppInfo is set, which matches getEnvName treating that case as online.
        return this.appInfo != null && !this.appInfo.isOnline();
    }

    /**
     * One of AppInfo.environments: the first for an online build, else the test environment.
     */
    public String getEnvName() {
        // With no AppInfo or an online build this is environments[0]. Any other build gets
        // environments[2], and the beta and dev entries are never returned here.
        return this.appInfo == null || this.appInfo.isOnline() ? AppInfo.environments[0] : AppInfo.environments[2];
    }

    public String getVersionName() {
        return this.appInfo != null ? this.appInfo.getVersionName() : null;
    }

    /**
     * Set by BaseActivity when the app comes to or leaves the foreground.
     */
    public void setAppActive(boolean active) {
        this.appActive = active;
    }

    public boolean isForeground() {
        return this.appActive;
    }

    /**
     * The app stayed in the background for ten minutes (BaseActivity): its screens are closed, so
     * the next launch starts afresh.
     */
    public void onBackgroundTimeout() {
        finishAll();
    }

    /**
     * Devices with memory to spare keep larger cache blocks.
     */
    public boolean isLargeCache() {
        // False without a context, and false on devices the system reports as low-RAM.
        Context context = getAppContext();
        ActivityManager am = context != null ? (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE) : null;
        return am != null && !am.isLowRamDevice();
    }

    /**
     * Screens of full-HD width and more ask the image host for larger images.
     */
    public boolean preferLargeImages() {
        Context context = getAppContext();
        // widthPixels is the current width, so it follows rotation. For example, a 1080x1920
        // portrait screen gives false until it is turned to landscape.
        return context != null && context.getResources().getDisplayMetrics().widthPixels >= 1920;
    }

    private final Settings settings = new Settings();

    public Settings getSettings() {
        return settings;
    }

    /**
     * App-wide settings that follow the device's state.
     */
    public class Settings {
        /**
         * Location is off for the app while it holds no location permission.
         */
        public boolean isLocationDisabled() {
            // True without a context. Otherwise it is true only when neither coarse nor fine
            // location is granted, because either one is enough to enable location.
            Context context = getAppContext();
            return context == null
                    || (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED);
        }
    }

    public String getChannel() {
        // The UMENG_CHANNEL manifest meta-data is read once and cached. Any failure, such as no
        // AppInfo, no meta-data or a missing key, leaves the value null, and the lookup is retried
        // on the next call.
        if(this.channel == null) {
            if(this.appInfo != null) {
                try {
                    this.channel = this.appInfo.getApplicationContext().getPackageManager().getApplicationInfo(this.appInfo.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA).metaData.get("UMENG_CHANNEL").toString();
                }catch (Exception e){}
            }
        }
        return channel;
    }

    /**
     * Not cached. Returns null on any failure, including no app context or a missing key.
     */
    public static String getMetaData(String key) {
        String ret = null;
        try {
            Context context = AppManager.getInstance().getAppContext();
            ret = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get(key).toString();
        }catch (Exception e){}
        return ret;
    }
}
