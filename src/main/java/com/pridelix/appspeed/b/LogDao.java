/*
 * Reads and writes the logs table through one SQLiteDatabase handle, fetched from the DBHelper
 * singleton when the holder class builds the only LogDao. Each public method is synchronized on
 * that instance. LogHelper calls these methods to insert rows, report them, count them and trim
 * the oldest.
 */
package com.pridelix.appspeed.b;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pridelix.appspeed.c.LogLevel;
import com.pridelix.appspeed.model.LogReport;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：数据表logs的数据库操作
 *
 */
public class LogDao {

    private SQLiteDatabase database;

    private LogDao() {
        DBHelper dbHelper = DBHelper.getExistingInstance();
        if (database == null) {
            database = dbHelper.getReadableDatabase();
        }
    }

    public static LogDao getInstance() {
        return LogDaoHolder.instance;
    }

    public synchronized List<LogReport.LogEntry> queryLatestLogs(int maxLogLevel) {
        // For each title, only rows with that title's smallest create_time are joined, and those
        // whose level index is below maxLogLevel are then dropped; e.g. with maxLogLevel 2, only
        // ERROR and FATAL entries come back.
        String sql = "SELECT a.* FROM logs a INNER JOIN (SELECT title, min(create_time) AS create_time FROM logs " +
                "GROUP BY title) tmp ON a.title=tmp.title AND a.create_time=tmp.create_time AND a.level>=" +
                maxLogLevel + ";";
        Cursor cursor = database.rawQuery(sql, null);
        List<LogReport.LogEntry> logs = new ArrayList<>();
        while (cursor.moveToNext()) {
            LogReport.LogEntry log = new LogReport.LogEntry();
            // Positions follow the table: 1 title, 2 level index (turned into a name by
            // LogLevel.getName), 3 content, 4 create_time.
            log.setTitle(cursor.getString(1));
            log.setLogLevel(LogLevel.getName(cursor.getInt(2)));
            log.setLogContent(cursor.getString(3));
            log.setCreateTime(cursor.getLong(4));
            logs.add(log);
        }
        cursor.close();
        return logs;
    }

    public synchronized void insertLog(LogLevel level, String title, String content, long createTime) {
        // Nulls become empty strings, so title and content are stored as text.
        if (title == null) {
            title = "";
        }
        if (content == null) {
            content = "";
        }
        String sql = "INSERT INTO logs(title, level, content, create_time) values(?,?,?,?);";
        Object[] bindArgs = {title, level.getIndex(), content, createTime};
        database.execSQL(sql, bindArgs);
    }

    public synchronized void delete() {
        database.beginTransaction();
        try {
            final String sql = "DELETE FROM logs;";
            database.execSQL(sql);
            // 每次清空数据表都会重置记录的主键
            database.execSQL("DELETE FROM sqlite_sequence WHERE name='logs';");
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    private static class LogDaoHolder {

        private static final LogDao instance = new LogDao();
    }

    public synchronized int count3() {
        String sql = "SELECT count(*) FROM logs;";
        Cursor cursor = database.rawQuery(sql, null);
        int count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    public synchronized void deleteOldest(int number) {
        // Removes ids below MIN(_id)+number; AUTOINCREMENT ids only grow between clears, so these
        // are the oldest rows, e.g. ids 10 to 1500 with number 500 removes 10 through 509.
        final String sql = "DELETE FROM logs WHERE _id<((SELECT MIN(_id)" +
                " FROM logs) + ?);";
        final Object[] bindArgs = {number};
        database.execSQL(sql, bindArgs);
    }
}
