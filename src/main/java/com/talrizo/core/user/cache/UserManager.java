/*
 * Keeps per-user data for the social features in memory, with some of it persisted: profiles in a
 * UserCache, stats, follow lists, recommended users and new-fan ids. onInit marks the component
 * loaded and reloads profiles, new fans, recommended users and followings from files. The fetch
 * methods send requests, fold successful results into the maps and then forward the response to
 * the caller. Calls for the current user's id go to UserSession instead, through getUser,
 * getUserStat and fetchUserStat. onReady empties the caches and clears loaded, while clearCaches
 * empties the social parts but keeps profiles.
 */
package com.talrizo.core.user.cache;

import android.content.Context;

import com.talrizo.core.app.EventBus;
import com.talrizo.core.bean.Feed;
import com.talrizo.core.bean.Follow;
import com.talrizo.core.bean.LevelQuota;
import com.talrizo.core.bean.UserRoles;
import com.talrizo.core.bean.UserStats;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.FollowListResponse;
import com.talrizo.core.bean.response.RecommendUser;
import com.talrizo.core.bean.response.SingleUserStatResponse;
import com.talrizo.core.bean.response.UserListResponse;
import com.talrizo.core.bean.response.UserStatListResponse;
import com.talrizo.core.cache.StartupComponent;
import com.talrizo.core.config.UserSession;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.ApiTask.TypedCallback;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.net.sns.userstat.GetUserStatByIdsRequest;
import com.talrizo.core.net.sns.fans.RefreshNewFansRequest;
import com.talrizo.core.net.sns.follow.FollowRequest;
import com.talrizo.core.net.user.account.GetUserByIdsRequest;
import com.talrizo.core.util.FileUtils2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserManager extends StartupComponent {

    private static final UserManager INSTANCE = new UserManager();

    public static UserManager getInstance() {
        return INSTANCE;
    }

    /**
     * Profiles of other users; saveUsers writes them to KEY_FILE_USERS after each fetchUsers
     * response.
     */
    private UserCache userCache = new UserCache();

    /**
     * Stats of other users, filled by fetchUserStats and kept only in memory.
     */
    private Map<Long, UserStats> userStats = new ConcurrentHashMap<Long, UserStats>();
    private Map<Long, LevelQuota> userInfos = new ConcurrentHashMap<Long, LevelQuota>();

    private Map<Long, List<Follow>> followings = new ConcurrentHashMap<Long, List<Follow>>();
    private Map<Long, List<Follow>> followers = new ConcurrentHashMap<Long, List<Follow>>();

    private Map<Long, Object> pendingTokens = new ConcurrentHashMap<Long, Object>();
    private Map<Long, Object> pendingFlags = new ConcurrentHashMap<Long, Object>();

    private List<RecommendUser> recommendUsers = new ArrayList<RecommendUser>();

    /**
     * Ids of new followers, newest batch first; guarded by its own monitor in fetchFollows and
     * persisted under KEY_FILE_NEW_FANS.
     */
    private LinkedHashSet<Long> newFans = new LinkedHashSet<Long>();
    private Map<Long, List<Feed>> userFeeds = new ConcurrentHashMap<Long, List<Feed>>();
    private Map<Long, List<Feed>> recentFeeds = new ConcurrentHashMap<Long, List<Feed>>();

    /**
     * Set by onInit and cleared by onReady; isInitialized reports it.
     */
    private boolean loaded;

    @Override
    protected boolean isInitialized() {
        return this.loaded;
    }

    @Override
    protected void onInit(Context context) {
        this.loaded = true;

        {
            // A null result is ignored by set, leaving the empty cache.
            UserCache userCacheFromFile = FileUtils2.readObject(context, "KEY_FILE_USERS", UserCache.class);
            this.userCache.set(userCacheFromFile);
        }

        {
            LinkedHashSet<Long> set = FileUtils2.readLinkedSet(context, "KEY_FILE_NEW_FANS", Long.class);
            // Loaded entries are added into the existing collections instead of replacing them.
            if (set != null) this.newFans.addAll(set);
        }

        {
            List<RecommendUser> list = FileUtils2.readList(context, "KEY_FILE_RECOMMEND_USERS", RecommendUser.class);
            if (list != null) this.recommendUsers.addAll(list);
        }

        {
            // Only followings are restored; followers stays empty after start.
            Map<Long, List<Follow>> map = FileUtils2.readMapOfLists(context, "KEY_FILE_FOLLOWS", Long.class, Follow.class);
            if (map != null) this.followings.putAll(map);
        }
    }

    private void saveUsers(Context context) {
        FileUtils2.saveObject(context, "KEY_FILE_USERS", userCache);
    }

    public UserRoles getUser(long userId) {
        // The current user always comes from UserSession. Anyone else comes from the cache, which
        // returns null when the entry is absent or expired and counts the lookup as a use.
        if (userId == UserSession.getInstance().getCurrentUser().getId()) {
            return UserSession.getInstance().getCurrentUser();
        }
        return this.userCache.get(userId);
    }


    public void fetchUsers(final Context context, final Collection<Long> ids, final TypedCallback<UserListResponse> callback) {

        ApiTask.sendTyped(new GetUserByIdsRequest(context, ids), UserListResponse.class, new TypedCallback<UserListResponse>() {

            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 resp, UserListResponse data) {
                // Each returned user refreshes its cache entry and its two-day expiry.
                if (resp.isOk() && data != null && data.isSuccess()) {
                    if (data.getUsers() != null) {
                        for (UserRoles user : data.getUsers()) {
                            userCache.put(user);
                        }
                    }
                }

                // The cache file is rewritten after every response, failed ones included, on the
                // callback's thread.
                saveUsers(context);

                if (callback != null) {
                    callback.onTypedResponse(request, resp, data);
                }
            }
        });
    }

    public UserStats getUserStat(long userId) {
        // The current user's stats come from UserSession; other users' stats exist only after
        // fetchUserStats has stored them, and are null otherwise.
        if (UserSession.getInstance().getCurrentUser().getId() == userId) {
            return UserSession.getInstance().getUserState();
        }
        return this.userStats.get(Long.valueOf(userId));
    }

    public void fetchUserStat(final Context context, final long id, final TypedCallback<SingleUserStatResponse> callback) {

        if (UserSession.getInstance().getCurrentUser().getId() == id) {
            UserSession.getInstance().fetchUserState(context, callback);
        }
        else {

            // Reuses the batch request with one id and wraps the first returned stat in a
            // single-stat response.
            fetchUserStats(context, Arrays.asList(id), new TypedCallback<UserStatListResponse>() {

                @Override
                public void onTypedResponse(BaseRequest request, HttpResponse2 resp, UserStatListResponse data) {
                    SingleUserStatResponse resp2 = new SingleUserStatResponse();

                    // On an HTTP failure or an empty list the stat stays unset, yet status and
                    // message are still copied whenever data exists, so callers must check both.
                    if (resp.isOk() && data != null && data.getUserStats() != null && data.getUserStats().size() > 0) {
                        resp2.setUserStat(data.getUserStats().get(0));
                    }

                    if (data != null) {
                        resp2.setStatus(data.getStatus());
                        resp2.setMessage(data.getMessage());
                    }

                    if (callback != null) {
                        callback.onTypedResponse(request, resp, resp2);
                    }
                }
            });
        }
    }

    public void fetchUserStats(final Context context, final Collection<Long> userIds, final TypedCallback<UserStatListResponse> callback) {

        ApiTask.sendTyped(new GetUserStatByIdsRequest(context, userIds), UserStatListResponse.class, new TypedCallback<UserStatListResponse>() {

            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 resp, UserStatListResponse data) {
                if (resp.isOk() && data != null && data.isSuccess()) {
                    if (data.getUserStats() != null) {
                        for (UserStats stat : data.getUserStats()) {
                            // A later fetch replaces a stored stat for the same user id.
                            userStats.put(stat.getUserId(), stat);
                        }
                    }
                }

                if (callback != null) {
                    callback.onTypedResponse(request, resp, data);
                }
            }
        });
    }


    /**
     * Follows the target and, on success, updates targetStat in place, the target's cached
     * follower list if one exists, and the current user's follow count, then posts
     * NOTIFICATION_FOLLOW_UPDATE. The caller always gets the original response.
     */
    public void follow(final Context context, final UserStats targetStat, final TypedCallback<BaseResponse> callback) {

        ApiTask.sendTyped(new FollowRequest(context, targetStat.getUserId()), BaseResponse.class, new TypedCallback<BaseResponse>() {

            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 resp, BaseResponse data) {
                if (resp.isOk() && data != null && data.isSuccess()) {
                    // relation 0 becomes 1, relation 2 becomes 3
                    if (targetStat.getRelation() == 0) {
                        targetStat.setRelation(1);
                    }
                    else if (targetStat.getRelation() == 2) {
                        targetStat.setRelation(3);
                    }
                    // Relations other than 0 and 2 are left as they are, but the fan count rises
                    // by one in every case.
                    targetStat.setFansCount(targetStat.getFansCount() + 1);

                    // The new Follow is appended to the list stored in the map, so later
                    // getFollowers calls see it without a refetch.
                    List<Follow> followers = getFollowers(targetStat.getUserId());

                    if (followers != null) {
                        Follow f = new Follow();
                        f.setCreateTime(System.currentTimeMillis());
                        f.setFromUserId(UserSession.getInstance().getCurrentUser().getId());
                        f.setToUserId(targetStat.getUserId());

                        followers.add(f);
                    }

                    {
                        UserStats us = UserSession.getInstance().getUserState();
                        // The current user's follow count is raised and saved through UserSession
                        // only when session stats exist.
                        if (us != null) {
                            us.setFollowCount(us.getFollowCount() + 1);
                            UserSession.getInstance().saveUserState(context);
                        }
                    }

                    EventBus.getInstance().post("NOTIFICATION_FOLLOW_UPDATE", null);
                }

                if (callback != null) {
                    callback.onTypedResponse(request, resp, data);
                }
            }
        });
    }

    public List<Follow> getFollowers(long userId) {
        return this.followers.get(userId);
    }

    public void fetchFollows(final Context context, final TypedCallback<FollowListResponse> callback) {
        ApiTask.sendTyped(new RefreshNewFansRequest(context), FollowListResponse.class, new TypedCallback<FollowListResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 resp, FollowListResponse data) {
                if (BaseResponse.isSuccess(data)) {
                    // Fresh follower ids go first, then the previously stored ones, and re-adding
                    // into the cleared LinkedHashSet keeps the first occurrence of each. Example:
                    // stored {5, 7} plus follows from 7 and 9 give [7, 9, 5, 7], so newFans
                    // becomes {7, 9, 5}.
                    List<Long> fromUserIds = new ArrayList<Long>();
                    if (data.getFollows() != null) {
                        for (Follow f : data.getFollows()) {
                            fromUserIds.add(f.getFromUserId());
                        }
                    }

                    synchronized (newFans) {
                        fromUserIds.addAll(newFans);

                        newFans.clear();
                        newFans.addAll(fromUserIds);
                    }

                    // Saved outside the lock, after the set has been rebuilt.
                    saveNewFans(context);

                    // Only a non-empty batch posts NOTIFICATION_MESSAGE_NEW, and any exception
                    // from posting is swallowed so the callback still runs.
                    if (data.getFollows() != null && data.getFollows().size() > 0) {
                        try {
                            EventBus.getInstance().post("NOTIFICATION_MESSAGE_NEW", null);
                        } catch (Exception e) {
                        }
                    }
                }

                if (callback != null) {
                    callback.onTypedResponse(request, resp, data);
                }
            }
        });
    }

    private void saveNewFans(Context context) {
        FileUtils2.saveObject(context, "KEY_FILE_NEW_FANS", newFans);
    }

    /**
     * Empties follow lists, stats, new fans and recommended users in memory only. Profiles, the
     * pending maps, feeds and the loaded flag are kept, and no file is rewritten.
     */
    public void clearCaches() {
        followers.clear();

        userStats.clear();
        userInfos.clear();

        followings.clear();
        followers.clear();

        newFans.clear();
        recommendUsers.clear();
    }


    @Override
    public void onReady() {
        // Resets every cache, the pending maps and the loaded flag; only userFeeds and recentFeeds
        // keep their contents, and saved files are not touched.
        this.userCache.clear();

        this.userStats.clear();
        this.userInfos.clear();

        this.followings.clear();
        this.followers.clear();

        this.pendingTokens.clear();
        this.pendingFlags.clear();

        this.recommendUsers.clear();

        this.newFans.clear();

        this.loaded = false;
    }
}
