/*
 * Singleton startup component that restores the follow-feed last-id state from a file on init and,
 * when ready, resets that state along with the cached feed response.
 */
package com.talrizo.core.cache2;

import android.content.Context;

import com.talrizo.core.bean.plan.FollowFeedState;
import com.talrizo.core.bean.response.FollowFeedResponse;
import com.talrizo.core.cache.StartupComponent;
import com.talrizo.core.util.FileUtils2;

public class LastIdsCache extends StartupComponent {

    private final static LastIdsCache instance = new LastIdsCache();

    public static LastIdsCache getInstance() {
        return instance;
    }

    /**
     * Starts as a fresh state, so it is non-null before onInit runs.
     */
    private FollowFeedState lastIds = new FollowFeedState();

    private FollowFeedResponse cachedData;

    @Override
    public void onReady() {
        lastIds = new FollowFeedState();
        cachedData = null;
    }

    @Override
    protected void onInit(Context context) {
        // The stored state replaces the default only when the read returns an object.
        FollowFeedState lastIds = FileUtils2.readObject(context, "KEY_FILE_LAST_IDS", FollowFeedState.class);
        if(lastIds != null){
            this.lastIds =lastIds;
        }
    }
}
