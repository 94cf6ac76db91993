/*
 * Keeps a small, persisted record of video ids marked as new, each stamped with the time it was
 * added. update adds only ids not already present, then sorts by descending id and keeps at most
 * three, so older or lower ids drop out first. trim drops records whose timestamps fall outside a
 * window, and removeNew and clear drop records on demand. All public operations synchronize on the
 * instance, and JsonIgnore keeps these helpers out of the JSON form, so only the videos property
 * is stored.
 */
package com.talrizo.core.video;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.data.OrderedSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class NewestVideos extends BaseBean {
    private OrderedSet<VideoRecord> videos = new OrderedSet<VideoRecord>();

    public static class VideoRecord extends BaseBean{
        int videoId;
        long updateTime;

        public int getVideoId() {
            return videoId;
        }

        public void setVideoId(int videoId) {
            this.videoId = videoId;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        @Override
        public int hashCode() {
            // Built from the same two fields as equals, so records that are equal also hash the
            // same.
            return (this.videoId+"_"+this.updateTime).hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if(o instanceof VideoRecord){
                VideoRecord that = (VideoRecord)o;
                return this.videoId==that.videoId&&this.updateTime==that.updateTime;
            }
            return false;
        }
    }

    public OrderedSet<VideoRecord> getVideos() {
        return videos;
    }

    public void setVideos(OrderedSet<VideoRecord> videos) {
        this.videos = videos;
    }

    @JsonIgnore
    public synchronized boolean isNew(int videoId){
        // Matches by id only, whatever the timestamp.
        for(VideoRecord record : videos){
            if(record.getVideoId()==videoId){
                return true;
            }
        }
        return false;
    }

    @JsonIgnore
    public synchronized boolean removeNew(int videoId){
        boolean changed = false;
        VideoRecord record;
        // Walks backward so that removeAt does not shift indices that have not been visited yet;
        // every record with the id is removed.
        for(int k = videos.size()-1; k >= 0; k--){
            record = videos.getAt(k);
            if(record.getVideoId()==videoId){
                videos.removeAt(k);
                changed = true;
            }
        }
        return changed;
    }

    @JsonIgnore
    public synchronized void update(Collection<Integer> newVideos){
        // Every record added in one call shares this timestamp.
        long currentTime = System.currentTimeMillis();
        for(Integer videoId : newVideos){
            if(!isNew(videoId)){
                VideoRecord record = new VideoRecord();
                record.videoId = (videoId);
                record.updateTime = currentTime;
                videos.add(record);
            }
        }
        // highest video id first
        videos.sort(new Comparator() {
            @Override
            public int compare(Object object, Object object2) {
                return compareRecords((VideoRecord)object, (VideoRecord)object2);
            }

            public int compareRecords(VideoRecord r1, VideoRecord r2) {
                return r1.getVideoId()<r2.getVideoId()?1:r1.getVideoId()==r2.getVideoId()?0:-1;
            }
        });
        // Example: existing [5] plus update [2, 9, 7] gives 9, 7, 5, 2 after sorting, and the
        // lowest id, 2, is cut, leaving 9, 7, 5.
        while (videos.size()>3){
            videos.removeAt(videos.size()-1);
        }
    }

    @JsonIgnore
    public synchronized boolean trim(long limit){
        long currentTime = System.currentTimeMillis();
        VideoRecord record;
        boolean changed = false;
        for(int k = videos.size()-1; k >= 0; k--){
            record = videos.getAt(k);
            // Records newer than the current time are removed too, so timestamps from a clock that
            // was set back do not survive forever.
            if(record.getUpdateTime()< limit || record.getUpdateTime()>currentTime){
                videos.removeAt(k);
                changed = true;
            }
        }
        return changed;
    }

    @JsonIgnore
    public synchronized boolean clear(){
        // Reports whether anything was removed, so callers can skip saving when the set was
        // already empty.
        boolean changed = videos.size()>0;
        videos.clear();
        return changed;
    }

    @JsonIgnore
    public synchronized List<Integer> getAllIds(){
        List<Integer> list = new ArrayList<>();
        // Returns a new list in the current stored order, which after update is by descending id.
        for(VideoRecord record : videos){
            list.add(record.videoId);
        }
        return list;
    }

    @JsonIgnore
    public synchronized int size(){
        return videos.size();
    }
}
