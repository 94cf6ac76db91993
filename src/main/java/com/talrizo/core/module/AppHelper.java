package com.talrizo.core.module;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talrizo.core.app.EventBus;
import com.talrizo.core.cache.StartupComponent;
import com.talrizo.core.config.UserSession;

/**
 * App-wide actions shared by the screens: session end, opening outside apps, transitions. The
 * app's Navigator extends it.
 */
public class AppHelper {

    /**
     * True once the app's start-up work (Navigator.initApp) has refreshed the user's data in this
     * process; a login or registration clears it so the next start refreshes again.
     */
    public static boolean appActive = false;

    /** Called when the first screen of the app comes to the foreground. */
    public static void onAppActive(Context context) {
    }

    /** Called when the app's last screen leaves the foreground. */
    public static void onAppDeactive(Context context) {
    }

    /**
     * Resets the per-user state of every started component (StartupComponent.onReady), before
     * the session is cleared.
     */
    public static void prepareLogout(Context context) {
        StartupComponent.resetAll();
    }

    /**
     * Ends the session, for example when the server rejects the token: components are reset, the
     * saved user and token are cleared, and NOTIFICATION_LOGOUT is posted.
     */
    public static void logout(Context context) {
        // Components are reset first, while the current user is still set.
        prepareLogout(context);
        UserSession.getInstance().resetCurrentUser();
        // Saves after the reset, so the stored user is the cleared one and the session does not
        // come back on restart.
        UserSession.getInstance().saveUser(context);
        // Posted last, so listeners find the session already cleared.
        EventBus.getInstance().post("NOTIFICATION_LOGOUT", null);
    }

    /**
     * Opens url in whichever app handles ACTION_VIEW for it; when no app does, nothing happens.
     */
    public static void openBrowser(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    /** Opens this app's page in the device's app store. */
    public static void openAppStore(Context context) {
        openBrowser(context, "market://details?id=" + context.getPackageName());
    }

    /**
     * A null activity is ignored.
     */
    public static void applyFadeTransition(Activity activity) {
        if (activity != null) {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
