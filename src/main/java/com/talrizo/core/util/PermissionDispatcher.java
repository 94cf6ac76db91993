/*
 * Routes runtime permission results to callbacks that are queued per permission name. Only one
 * request code is handled. Each result runs the granted or denied runnable of every queued entry,
 * then empties that queue so each entry fires once.
 */
package com.talrizo.core.util;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionDispatcher {
    /**
     * Concurrent map from permission name to its pending callbacks. The lists themselves must be
     * mutable, since dispatch clears them.
     */
    private static final Map<String, List<PermissionCallbacks>> pendingCallbacks = new ConcurrentHashMap<>();

    private static final class PermissionCallbacks {
        Runnable onGranted, onDenied;
    }
    public static void dispatchResults(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 174){
            return;
        }
        // Results are ignored unless both arrays exist and line up one to one.
        if (permissions == null || grantResults == null || permissions.length != grantResults.length){
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            String p = permissions[i];
            // A result of 0 is the platform's granted value; any other value counts as denied.
            boolean g = grantResults[i] == 0;
            List<PermissionCallbacks> pc = pendingCallbacks.get(p);
            if (pc != null){
                for (PermissionCallbacks c : pc) {
                    if (g){
                        if (c.onGranted != null){
                            c.onGranted.run();
                        }
                    }else if (c.onDenied != null){
                        c.onDenied.run();
                    }
                }
                pc.clear();
            }
        }
    }
}
