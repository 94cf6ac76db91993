package com.prilenor.tv.app;

import com.talrizo.core.app.AppManager;
import com.talrizo.location.LocationManager;

/**
 * Start-up work that the splash runs on the main thread.
 */
public class StartupHelper {

    /**
     * Starts the location client, whose fixes go with every request (lat, lon, adcode).
     */
    public static void prepare() {
        // The location client is started with the app context, not with the splash that calls
        // this.
        LocationManager.getInstance().start(AppManager.getInstance().getAppContext());
    }
}
