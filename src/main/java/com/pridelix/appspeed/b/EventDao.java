/*
 * Reads and writes the events table through one SQLiteDatabase handle, taken from the DBHelper
 * singleton when the lazily loaded holder builds the only EventDao. saveEvent merges a new event
 * into the latest row when that row has the same state, auth_code and user_id, and appends a row
 * otherwise. delete, deleteByUserId and deleteOldest remove rows, and the query methods map rows
 * back to EventRecord objects or user ids. Each public method locks on the EventDao instance, so
 * reads and writes on the shared handle don't interleave.
 */
package com.pridelix.appspeed.b;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pridelix.appspeed.event.EventRecord;
import com.pridelix.appspeed.event.EventType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 描述：数据表events的数据库操作
 * </p>
 */
public class EventDao {

    private SQLiteDatabase database;

    /**
     * Runs once, on the first getInstance call; DBHelper.getInstance must already have run,
     * because getExistingInstance returns null before then and no handle can be opened.
     */
    private EventDao() {
        DBHelper dbHelper = DBHelper.getExistingInstance();
        if (database == null) {
            database = dbHelper.getReadableDatabase();
        }
    }

    public static EventDao getInstance() {
        return EventDaoHolder.instance;
    }

    /**
     * 查询指定user_id对应的数据库记录
     *
     * @param userId 用户id
     * @return 数据库记录的集合
     */
    public synchronized List<EventRecord> queryByUserId(String userId) {
        List<EventRecord> events = new ArrayList<>();
        String sql = "SELECT * FROM events WHERE user_id=?;";
        String[] selectionArgs = new String[]{userId};
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        // Columns are read by position in table order: 0 is _id, then user_id, now_time, state,
        // start_time, event_time, auth_code and node.
        while (cursor.moveToNext()) {
            EventRecord event = new EventRecord();
            event.setUserId(cursor.getString(1));
            event.setRecordTime(cursor.getLong(2));
            event.setEventType(EventType.fromCode(cursor.getInt(3)));
            event.setStartTime(cursor.getLong(4));
            event.setEventTime(cursor.getLong(5));
            event.setTag(cursor.getInt(6));
            event.setExtraInfo(cursor.getString(7));
            events.add(event);
        }
        cursor.close();
        return events;
    }

    public void saveEvent(EventRecord event) {
        // The first seven values fill the SET clause, and the last three are the WHERE keys state,
        // auth_code and user_id, in that order.
        Object[] updateParam = new Object[]{
                event.getUserId(), event.getRecordTime(),
                event.getEventType().getCode(), event.getStartTime(),
                event.getEventTime(), event.getTag(),
                event.getExtraInfo(), event.getEventType().getCode(),
                event.getTag(), event.getUserId()};
        Object[] insertParam = new Object[]{
                event.getUserId(), event.getRecordTime(),
                event.getEventType().getCode(), event.getStartTime(),
                event.getEventTime(), event.getTag(),
                event.getExtraInfo()};
        synchronized (this) {
            database.beginTransaction();
            try {
                // Only the row with the highest _id can change, and only when its state, auth_code
                // and user_id equal the new event's; e.g. a latest row with state 1, auth_code 2
                // and user "a" is overwritten in place by a new event that has the same three
                // values.
                String updateSql = "UPDATE events SET user_id=?, now_time=?, state=?, start_time=?,"
                        + " event_time=?, auth_code=?, node=?"
                        + " WHERE _id=(SELECT MAX(_id)"
                        + " FROM events) AND state=? AND auth_code=? AND user_id=?;";
                database.execSQL(updateSql, updateParam);

                // CHANGES() gives the number of rows the UPDATE just changed on this connection,
                // so the insert runs exactly when no row matched.
                final String insertSql = "INSERT INTO events (user_id, now_time, state, start_time,"
                        + " event_time, auth_code, node)"
                        + " SELECT ?, ?, ?, ?, ?, ?, ?"
                        + " WHERE (SELECT CHANGES()=0);";
                database.execSQL(insertSql, insertParam);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                // A failure skips setTransactionSuccessful, so endTransaction rolls back both
                // statements.
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }
    }

    public void delete() {
        synchronized (this) {
            database.beginTransaction();
            try {
                final String sql = "DELETE FROM events;";
                database.execSQL(sql);
                // 每次清空数据表都会重置记录的主键
                database.execSQL("DELETE FROM sqlite_sequence WHERE name='events';");
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }
    }

    public void deleteByUserId(String userId) {
        synchronized (this) {
            final String sql = "DELETE FROM events WHERE user_id=?;";
            final Object[] bindArgs = {userId};
            database.execSQL(sql, bindArgs);
        }
    }

    private static class EventDaoHolder {

        private static final EventDao instance = new EventDao();
    }

    /**
     * 查询数据库events表的记录数
     *
     * @return events表的记录数
     */
    public synchronized int count2() {
        String sql = "SELECT count(*) FROM events;";
        Cursor cursor = database.rawQuery(sql, null);
        int count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * 删除events表最老的number条记录
     *
     * @param number 指定删除的记录数
     */
    public void deleteOldest(int number) {
        synchronized (this) {
            // Deletes ids below MIN(_id)+number: with ids 5 to 20 and number 3, ids 5, 6 and 7 go;
            // gaps in the ids mean fewer rows are removed.
            final String sql = "DELETE FROM events WHERE _id<((SELECT MIN(_id)"
                    + " FROM events) + ?);";
            final Object[] bindArgs = {number};
            database.execSQL(sql, bindArgs);
        }
    }

    public synchronized List<String> queryUserIds() {
        List<String> ids = new ArrayList<>();
        String sql = "SELECT DISTINCT(user_id) FROM events;";
        Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(0));
        }
        cursor.close();
        return ids;
    }
}
