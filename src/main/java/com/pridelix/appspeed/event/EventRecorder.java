/*
 * Builds EventRecord entries from a seconds clock and stores them through EventDao, with
 * synchronized wrappers for reading, counting, trimming and deleting stored records. A singleton
 * keeps the clock offset and the last record, so each new event can inherit the session start and,
 * for repeats, the event time of its predecessor. getInstance(offset) must run before peekInstance
 * returns non-null. Storage errors are printed and swallowed, so on failure reads give an empty or
 * partial map and counts give zero.
 */
package com.pridelix.appspeed.event;

import android.os.SystemClock;
import android.util.Log;

import com.pridelix.appspeed.b.EventDao;
import com.pridelix.appspeed.model.SdkSession;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class EventRecorder {

    private static volatile EventRecorder instance;

    private boolean started = false;

    /**
     * Seconds to add to elapsedRealtime to get the base time that was passed to setTimeOffset.
     */
    private long timeOffset = 0;

    /**
     * Kept only in memory, so after a process restart the first event opens a new chain.
     */
    private EventRecord lastRecord = null;

    private EventRecorder() {
    }

    public static EventRecorder getInstance(long timeOffset) {
        if (instance == null) {
            synchronized (EventRecorder.class) {
                if (instance == null) {
                    instance = new EventRecorder();
                }
            }
        }
        // Runs on every call, not only at creation, so a later getInstance with a new base time
        // re-bases all later records.
        instance.setTimeOffset(timeOffset);
        return instance;
    }

    public static EventRecorder peekInstance() {
        if (instance == null) {
            synchronized (EventRecorder.class) {
                if (instance == null) {
                    Log.d("EventRecorder", "EventRecorder is not initialised");
                }
            }
        }
        return instance;
    }

    public void setTimeOffset(long timeOffset) {
        // Example: given 1000 when elapsedRealtime is 250000 ms, the offset becomes 1000 - 250 =
        // 750, so an event 30 s later reads 280 + 750 = 1030.
        this.timeOffset = timeOffset - SystemClock.elapsedRealtime() / 1000;
    }

    public void recordEvent(EventType eventType, int tag) {
        long now = SystemClock.elapsedRealtime() / 1000 + timeOffset;

        String userId = SdkSession.getInstance().getUserId();
        if (userId == null) {
            userId = "UNKNOWN";
        }

        EventRecord record = new EventRecord();
        record.setUserId(userId);
        record.setEventType(eventType);
        record.setRecordTime(now);
        // A START event, or the first event since the singleton was made, opens a new session; any
        // other event copies the session start from the previous record.
        if (lastRecord == null
                || eventType == EventType.START) {
            record.setStartTime(now);
        } else {
            record.setStartTime(lastRecord.getStartTime());
        }
        // The previous event time is kept only for an unbroken repeat with the same user, type and
        // tag. Two FOREGROUND events with tag 1 share the first one's time, while a change of tag
        // restamps the record with now.
        if (lastRecord == null
                || eventType == EventType.START
                || !userId.equals(lastRecord.getUserId())
                || eventType != lastRecord.getEventType()
                || tag != lastRecord.getTag()) {
            record.setEventTime(now);
        } else {
            record.setEventTime(lastRecord.getEventTime());
        }
        record.setTag(tag);
        record.setExtraInfo("NULL");

        // Updated before saving, so a record whose save fails still serves as the predecessor of
        // the next event.
        lastRecord = record;

        Log.d("EventRecorder", record.toLogLine());
        saveRecord(record);
    }

    private void saveRecord(EventRecord record) {
        EventDao eventDao = EventDao.getInstance();
        try {
            eventDao.saveEvent(record);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keyed by user id; if a query throws partway through, the users loaded so far stay in the map
     * and the rest are absent.
     */
    public synchronized ConcurrentHashMap<String, List<EventRecord>> loadAllRecords() {
        ConcurrentHashMap<String, List<EventRecord>> result = new ConcurrentHashMap<String, List<EventRecord>>();

        EventDao eventDao = EventDao.getInstance();
        try {
            List<String> userIds = eventDao.queryUserIds();
            for (String userId : userIds) {
                List<EventRecord> list = eventDao.queryByUserId(userId);
                result.put(userId, list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public synchronized void clearRecords() {
        EventDao eventDao = EventDao.getInstance();
        try {
            eventDao.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void clearUserRecords(String userId) {
        EventDao eventDao = EventDao.getInstance();
        try {
            eventDao.deleteByUserId(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int countRecords() {
        int count = 0;
        EventDao eventDao = EventDao.getInstance();
        try {
            count = eventDao.count2();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    public synchronized void trimRecords(int keep) {
        EventDao eventDao = EventDao.getInstance();
        try {
            eventDao.deleteOldest(keep);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * started changes only through start and stop; recordEvent does not read it.
     */
    public boolean isRunning() {
        return started;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

}
