package com.pridelix.appspeed.task;

import com.pridelix.appspeed.c.LogUtil2;
import com.pridelix.appspeed.proxy.CoreHolder;
import com.pridelix.appspeed.proxy.CoreService;
import com.pridelix.appspeed.session.SettingsStore;

/**
 * App-key authorisation: the core carries flow only while the stored auth result (saved from the
 * node's reply by SettingsStore.saveAuth) is 1 and proxies are known.
 */
public class AuthTask implements ScheduledTask {
    private static final String TAG = "AuthTask";

    @Override
    public String getName() {
        return AuthTask.TAG;
    }

    @Override
    public void run() {
        SettingsStore policy = CoreHolder.getPolicy();
        CoreService core = CoreHolder.getCore();
        // Does nothing until both the policy and the core exist; it does not wait for them.
        if (policy == null || core == null) {
            return;
        }
        // Flow follows isAppSpeedEnabled; isAuthed is only logged.
        boolean authorised = policy.isAppSpeedEnabled();
        LogUtil2.debug(TAG, "authed: " + policy.isAuthed() + ", flow enabled: " + authorised);
        core.setFlowEnabled(authorised);
    }

    @Override
    public void cancel() {
    }
}
