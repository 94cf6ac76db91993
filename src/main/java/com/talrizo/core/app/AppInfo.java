package com.talrizo.core.app;

import android.content.Context;

/**
 * App-level settings supplied by the application to AppManager.
 */
public interface AppInfo {
     String getPlatform();

     String getVariant();

     boolean isTv();

     String getAppName();

     Context getApplicationContext();

     boolean isYoga();

     @Deprecated
     boolean userServerToAuth();

     /**
      * Known values for getPlatform(); yoga apps use YOGA_PLATFORMS.
      */
     String[] PLATFORMS = new String[]{"android", "androidTV", "androidTV_MI", "MI_LIGHT"};
     String[] YOGA_PLATFORMS = new String[]{"yoga", "osyg"};

}
