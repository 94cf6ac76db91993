/*
 * Indexes FeedTagUser records by id, with ordered lists of record ids for each user and for each
 * tag and a set of every id added through those lists. Queries turn the listed ids into records
 * through cache and skip any that are missing. Writes hold the instance lock, and the
 * single-record reads use only the concurrent map.
 */
package com.talrizo.core.feed;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.bean.FeedTagUser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FeedTagUserCache  extends BaseBean {

    /**
     * User id to record ids in the order they were added; the lists are plain ArrayLists, so they
     * may hold the same id twice.
     */
    private Map<Long, List<Long>> userFeedTagUsers = new ConcurrentHashMap<>();
    private Map<Long, List<Long>> tagFeedTagUsers = new ConcurrentHashMap<>();
    /**
     * Every id added by setTagUsers or setUserTags, in first-seen order; put and setAll leave it
     * unchanged.
     */
    private LinkedHashSet<Long> feedTagUserIds = new LinkedHashSet<>();
    private Map<Long, FeedTagUser> cache = new ConcurrentHashMap<>();

    public FeedTagUserCache() {
    }

    public void clear(){
        synchronized (this){
            this.userFeedTagUsers.clear();
            this.tagFeedTagUsers.clear();
            this.feedTagUserIds.clear();
            this.cache.clear();
        }
    }

    /**
     * Always returns a new list, which is empty for an unknown user; listed ids with no cached
     * record are skipped.
     */
    public List<FeedTagUser> getFeedTagUsersByUserId(long userId){
        List<FeedTagUser> list = new ArrayList<>();
        synchronized (this){
            List<Long> ids = this.userFeedTagUsers.get(userId);
            if(ids != null && ids.size() > 0){
                for (Long id : ids) {
                    FeedTagUser feedTagUser = this.cache.get(id);
                    if(feedTagUser != null){
                        list.add(feedTagUser);
                    }
                }
            }
        }
        return list;
    }

    public List<FeedTagUser> getFeedTagUsersByTagId(long tagId){
        List<FeedTagUser> list = new ArrayList<>();
        synchronized (this){
            List<Long> ids = this.tagFeedTagUsers.get(tagId);
            if(ids != null && ids.size() > 0){
                for (Long id : ids) {
                    FeedTagUser feedTagUser = this.cache.get(id);
                    if(feedTagUser != null){
                        list.add(feedTagUser);
                    }
                }
            }
        }
        return list;
    }

    public FeedTagUser getFeedTagUserById(long id){
        // Lock-free read from the concurrent map.
        return this.cache.get(id);
    }

    /**
     * Replaces the record cache and both index maps, copying each id list so that later edits do
     * not reach the source. feedTagUserIds is left as it is.
     */
    public void setAll(FeedTagUserCache cache){
        synchronized (this){
            this.cache.clear();
            this.userFeedTagUsers.clear();
            this.tagFeedTagUsers.clear();
            if(cache!=null) {
                for (Map.Entry<Long, List<Long>> e : cache.userFeedTagUsers.entrySet()) {
                    this.userFeedTagUsers.put(e.getKey(), new ArrayList<>(e.getValue()));
                }
                for (Map.Entry<Long, List<Long>> e : cache.tagFeedTagUsers.entrySet()) {
                    this.tagFeedTagUsers.put(e.getKey(), new ArrayList<>(e.getValue()));
                }
                this.cache.putAll(cache.cache);
            }
        }
    }

    /**
     * Records whose userId differs from userId are skipped. When clear is false, new ids are
     * appended to the existing list, so sending record 3 again to a list [3] gives [3, 3].
     */
    public void setTagUsers(List<FeedTagUser> feedTagUsers, long userId, boolean clear) {
        if(feedTagUsers !=null) {
            synchronized (this) {
                // An existing list is changed in place; a new one becomes visible only when it is
                // stored after the loop.
                List<Long> tagUserIds = this.userFeedTagUsers.get(userId);
                if(tagUserIds != null){
                    if(clear) {
                        tagUserIds.clear();
                    }
                } else {
                    tagUserIds = new ArrayList<>();
                }
                for (FeedTagUser feedTagUser : feedTagUsers) {
                    if (feedTagUser.getUserId() == userId) {
                        tagUserIds.add(feedTagUser.getId());
                        this.cache.put(feedTagUser.getId(), feedTagUser);
                        if(!this.feedTagUserIds.contains(feedTagUser.getId()))
                            this.feedTagUserIds.add(feedTagUser.getId());
                    }
                }
                this.userFeedTagUsers.put(userId, tagUserIds);
            }
        }
    }

    /**
     * The same steps as setTagUsers, keyed by tag id; only records whose tagId matches are
     * indexed.
     */
    public void setUserTags(List<FeedTagUser> feedTagUsers, long tagId, boolean clear) {
        if(feedTagUsers !=null) {
            synchronized (this) {
                List<Long> tagUserIds = this.tagFeedTagUsers.get(tagId);
                if(tagUserIds != null){
                    if(clear) {
                        tagUserIds.clear();
                    }
                } else {
                    tagUserIds = new ArrayList<>();
                }

                for (FeedTagUser feedTagUser : feedTagUsers) {
                    if (feedTagUser.getTagId() == tagId) {
                        tagUserIds.add(feedTagUser.getId());
                        this.cache.put(feedTagUser.getId(), feedTagUser);
                        if(!this.feedTagUserIds.contains(feedTagUser.getId()))
                            this.feedTagUserIds.add(feedTagUser.getId());
                    }
                }
                this.tagFeedTagUsers.put(tagId, tagUserIds);
            }
        }
    }

    /**
     * Updates only the record cache. The record shows up in user or tag queries only if its id is
     * already in one of their lists.
     */
    public void put(FeedTagUser feedTagUser) {
        if(feedTagUser != null){
            synchronized (this){
                this.cache.put(feedTagUser.getId(), feedTagUser);
            }
        }
    }
}
