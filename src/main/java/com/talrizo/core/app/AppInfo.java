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

     String getVersionName();

     /**
      * True for a build that talks to the production servers.
      */
     boolean isOnline();

     @Deprecated
     boolean userServerToAuth();

     /**
      * Known values for getPlatform(); yoga apps use YOGA_PLATFORMS.
      */
     String[] PLATFORMS = new String[]{"android", "androidTV", "androidTV_MI", "MI_LIGHT"};
     String[] YOGA_PLATFORMS = new String[]{"yoga", "osyg"};

     /**
      * Names of the environments a build runs in (AppManager.getEnvName); [2] and [3] are test
      * environments. Stand-in names: the first commit names only the indexes.
      */
     String[] environments = new String[]{"online", "beta", "test", "dev"};

}
