/*
 * Bounded, expiring map of user profiles with least-recently-used eviction. users holds each entry
 * with an expiry two days after it was put, and ids records use order, oldest first. put and get
 * move an id to the tail, and put evicts from the head once more than 2000 ids are held. Every
 * change to the pair runs under mutex so the map and the list stay in step, and the search methods
 * walk caller-supplied id lists through get and can also scan the whole map.
 */
package com.talrizo.core.user.cache;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.bean.UserRoles;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserCache extends BaseBean {

    /**
     * Upper bound on ids; a put that brings the count to 2001 evicts the oldest id and its entry.
     */
    private static final int MAX = 2000;

    /**
     * Computed in int as 1000*60*60*24*2 = 172,800,000 ms, which fits in int range before widening
     * to long.
     */
    private static final long effectiveDuration = 1000 * 60 * 60 * 24 * 2; // TWO day

    /**
     * Oldest use first; get removes missing or expired ids from it as a side effect.
     */
    private LinkedList<Long> ids = new LinkedList<Long>();
    private Map<Long, UserEntry> users = new java.util.concurrent.ConcurrentHashMap<Long, UserEntry>();

    /**
     * Guards users and ids together; it has no getter, so it is not among the bean's properties.
     */
    private Object mutex = new Object();

    public LinkedList<Long> getIds() {
        return ids;
    }

    public void setIds(LinkedList<Long> ids) {
        this.ids = ids;
    }

    public Map<Long, UserEntry> getUsers() {
        return users;
    }

    public void setUsers(Map<Long, UserEntry> users) {
        this.users = users;
    }

    /**
     * Takes over the other cache's collections by reference and does nothing if the cache or
     * either collection is null. JsonIgnore keeps this and the other annotated methods out of
     * Jackson's property mapping.
     */
    @org.codehaus.jackson.annotate.JsonIgnore
    public void set(UserCache userCache) {
        if (userCache == null || userCache.getUsers() == null || userCache.getIds() == null) return;

        synchronized (mutex) {
            this.users = userCache.getUsers();
            this.ids = userCache.getIds();
        }
    }

    // 缓存用户
    @org.codehaus.jackson.annotate.JsonIgnore
    public void put(UserRoles user) {
        // Null users and id 0 are ignored.
        if (user == null || user.getId() == 0) return;

        UserEntry ue = new UserEntry();
        ue.setUser(user);
        ue.setExpireTime(System.currentTimeMillis() + effectiveDuration);

        synchronized (mutex) {
            users.put(user.getId(), ue);
            // Removing before adding moves an existing id to the tail instead of listing it twice.
            // Each put adds at most one id, so evicting one is enough to stay within MAX.
            ids.remove(user.getId());
            ids.add(user.getId());

            if (ids.size() > MAX) {
                Long id = ids.removeFirst();
                users.remove(id);
            }
        }
    }

    // 获取用的信息
    @org.codehaus.jackson.annotate.JsonIgnore
    public UserRoles get(long id) {
        // A lookup counts as a use: the id is removed first and re-added at the tail only when the
        // entry is live. Missing or expired ids therefore leave the order list, and expired
        // entries are also dropped from users and yield null.
        UserRoles user = null;
        synchronized (mutex) {
            ids.remove(id);
            UserEntry ue = users.get(id);

            if (ue != null) {
                if (ue.getExpireTime() < System.currentTimeMillis()) {
                    users.remove(id);
                    user = null;
                } else {
                    user = ue.getUser();
                    ids.add(id);
                }
            }
        }
        return user;
    }

    @org.codehaus.jackson.annotate.JsonIgnore
    public void clear() {
        synchronized (mutex) {
            users.clear();
            ids.clear();
        }
    }

    /**
     * Looks up each id through get, in list order, so matches also refresh recency and expired
     * entries are purged. An id already matched in an earlier list is skipped, so each user
     * appears at most once.
     */
    public List<UserRoles> searchFromHints(String keywords, List<Long>... userLists) {
        List<UserRoles> result = new LinkedList<UserRoles>();
        Set<Long> foundIds = new HashSet<Long>();

        if (userLists != null && userLists.length > 0) {
            for (List<Long> ul : userLists) {
                if (ul != null && ul.size() > 0) {
                    for (Long id : ul) {
                        if (id == null || foundIds.contains(id)) continue;

                        UserRoles user = get(id);

                        if (UserRoles.isMatchKeywords(user, keywords)) {
                            result.add(user);
                            foundIds.add(id);
                        }
                    }
                }
            }
        }

        return new ArrayList<UserRoles>(result);
    }

    /**
     * Runs the same hint pass as searchFromHints, then adds matching entries from a snapshot of
     * the whole map taken under mutex, skipping ids already found. The snapshot is read directly,
     * so it does not change the order list.
     */
    public List<UserRoles> searchAll(String keywords, List<Long>... userLists) {
        List<UserRoles> result = new LinkedList<UserRoles>();
        Set<Long> foundIds = new HashSet<Long>();

        if (userLists != null && userLists.length > 0) {
            for (List<Long> ul : userLists) {
                if (ul != null && ul.size() > 0) {
                    for (Long id : ul) {
                        if (id == null || foundIds.contains(id)) continue;

                        UserRoles user = get(id);

                        if (UserRoles.isMatchKeywords(user, keywords)) {
                            result.add(user);
                            foundIds.add(id);
                        }
                    }
                }
            }
        }

        Collection<UserCache.UserEntry> cUsers = null;

        synchronized (mutex) {
            cUsers = new ArrayList<UserEntry>(users.values());
        }

        if (cUsers != null) {
            for (UserCache.UserEntry ue : cUsers) {
                UserRoles user = ue.getUser();
                if (!foundIds.contains(user.getId()) && UserRoles.isMatchKeywords(user, keywords)) {
                    result.add(user);
                    foundIds.add(user.getId());
                }
            }
        }

        return new ArrayList<UserRoles>(result);
    }

    /**
     * Pairs a user with an absolute expiry time in milliseconds since the epoch, set by put.
     */
    private static class UserEntry extends BaseBean {
        private long expireTime;
        private UserRoles user;

        public long getExpireTime() {
            return expireTime;
        }

        public void setExpireTime(long expireTime) {
            this.expireTime = expireTime;
        }

        public UserRoles getUser() {
            return user;
        }

        public void setUser(UserRoles user) {
            this.user = user;
        }
    }
}
