/*
 * A serializable store of content banners that keeps them by id, keeps their ids in insertion
 * order and maps each tag string to an id. The plain getters and setters expose the three
 * collections as bean properties. The helper methods are marked @JsonIgnore so Jackson leaves them
 * out of serialization, and every method that writes more than one collection does so while
 * holding the instance lock.
 */
package com.talrizo.core.feed;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.bean.ContentBanner;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.jackson.annotate.JsonIgnore;

public class FeedTagCache extends BaseBean{

    /**
     * Insertion order of banner ids, which sets the order of getAll; a repeated id keeps its first
     * position.
     */
    private LinkedHashSet<Long> ids = new LinkedHashSet<>();
    /**
     * Maps a tag string to a banner id; a later banner with the same tag replaces the earlier
     * mapping.
     */
    private Map<String, Long> tagKeyMap = new ConcurrentHashMap<>();
    private Map<Long, ContentBanner> allCache = new ConcurrentHashMap<>();

    public FeedTagCache() {
    }

    public LinkedHashSet<Long> getIds() {
        return ids;
    }

    public void setIds(LinkedHashSet<Long> ids) {
        this.ids = ids;
    }

    public Map<String, Long> getTagKeyMap() {
        return tagKeyMap;
    }

    public void setTagKeyMap(Map<String, Long> tagKeyMap) {
        this.tagKeyMap = tagKeyMap;
    }

    public Map<Long, ContentBanner> getAllCache() {
        return allCache;
    }

    public void setAllCache(Map<Long, ContentBanner> allCache) {
        this.allCache = allCache;
    }

    /**
     * Runs under the lock, like the other bulk methods.
     */
    @JsonIgnore
    public void clear() {
        synchronized (this){
            this.ids.clear();
            this.tagKeyMap.clear();
            this.allCache.clear();
        }
    }

    @JsonIgnore
    public List<ContentBanner> getAll() {
        List<ContentBanner> all = new ArrayList<>();
        synchronized (this){
            for (Long id : this.ids) {
                ContentBanner banner = this.allCache.get(id);
                if(banner!=null)all.add(banner);
            }
        }
        return all;
    }

    @JsonIgnore
    public void setAll(FeedTagCache cache) {
        synchronized (this) {
            this.ids.clear();
            this.allCache.clear();
            this.tagKeyMap.clear();
            if(cache!=null){
                this.ids.addAll(cache.ids);
                this.allCache.putAll(cache.allCache);
                this.tagKeyMap.putAll(cache.tagKeyMap);
            }
        }
    }

    @JsonIgnore
    public void setAll(List<ContentBanner> tags) {
        synchronized (this){
            this.allCache.clear();
            this.ids.clear();
            this.tagKeyMap.clear();
            putAll(tags);
        }
    }

    @JsonIgnore
    public void putAll(List<ContentBanner> tags) {
        // A null list changes nothing. A banner whose getTag() is null would make
        // ConcurrentHashMap.put throw.
        if(tags != null){
            synchronized (this){
                for (ContentBanner tag : tags) {
                    this.ids.add(tag.getId());
                    this.allCache.put(tag.getId(), tag);
                    this.tagKeyMap.put(tag.getTag(), tag.getId());
                }
            }
        }
    }

    @JsonIgnore
    public void put(ContentBanner tag) {
        if(tag != null){
            synchronized (this){
                this.ids.add(tag.getId());
                this.allCache.put(tag.getId(), tag);
                this.tagKeyMap.put(tag.getTag(), tag.getId());
            }
        }
    }

    @JsonIgnore
    public ContentBanner get(long tagId){
        // Reads without the lock, which the concurrent map permits.
        return this.allCache.get(tagId);
    }

    @JsonIgnore
    public ContentBanner get(String tagKey){
        // Two-step lookup from tag to id to banner; a null key or an unknown tag gives null.
        if(tagKey!=null){
            Long tagId = this.tagKeyMap.get(tagKey);
            if(tagId!=null)return this.allCache.get(tagId);
        }
        return null;
    }

}
