package com.pridelix.appspeed.task;

import com.pridelix.appspeed.c.LogUtil2;
import com.pridelix.appspeed.proxy.CoreHolder;
import com.pridelix.appspeed.proxy.CoreService;
import com.pridelix.appspeed.session.SettingsStore;

/**
 * App-key authorisation: until a node reply has been stored as authed (SettingsStore.saveAuth),
 * the auth result is reset, so no proxy is used and the core carries no flow.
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
        if (policy == null || policy.isAuthed()) {
            return;
        }
        LogUtil2.warn(TAG, "not authorised yet");
        policy.resetAuth();
        CoreService core = CoreHolder.getCore();
        if (core != null) {
            core.setFlowEnabled(policy.isAppSpeedEnabled());
        }
    }

    @Override
    public void cancel() {
    }
}
