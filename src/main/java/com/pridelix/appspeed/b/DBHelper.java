/*
 * Opens and creates the SDK's SQLite file sdk_data.db as a single process-wide helper that holds
 * the logs and events tables. getInstance must run once with a Context before getExistingInstance,
 * which the DAO classes call and which only returns whatever instance already exists. Every
 * readable handle comes through the overridden getReadableDatabase, which on its first success
 * points SQLite's temporary storage at a temp folder beside the database file.
 */
package com.pridelix.appspeed.b;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pridelix.appspeed.c.LogUtil2;

import java.io.File;
import java.io.IOException;

/**
 * <p>
 * SDK数据库帮助类，管理sdk_data.db
 * </p>
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully built
     * helper.
     */
    private static volatile DBHelper instance;
    private static boolean tempDirReady = false;
    private Context context;

    private DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    private DBHelper(Context context, String name) {
        this(context, name, null, 1);
    }

    public static DBHelper getInstance(Context context) throws IOException {
        if (instance == null) {
            synchronized (DBHelper.class) {
                if (instance == null) {
                    // The two-argument constructor fixes the schema version at 1, and only the
                    // Context from the first call is kept.
                    instance = new DBHelper(context, "sdk_data.db");
                }
            }
        }
        return instance;
    }

    public static DBHelper getExistingInstance() {
        if (instance == null) {
            synchronized (DBHelper.class) {
                if (instance == null) {
                    LogUtil2.debug("DBHelper", "DBHelper is not initialised");
                }
            }
        }
        // Null until getInstance has run; callers must handle that case.
        return instance;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        if (!tempDirReady) {
            String tempPath = context.getDatabasePath("sdk_data.db").getParent() +
                    File.separator + "temp";
            File tempDir = new File(tempPath);
            // mkdir returns false when the folder already exists, so isDirectory covers later
            // opens.
            if (tempDir.mkdir() || tempDir.isDirectory()) {
                SQLiteDatabase db = super.getReadableDatabase();
                db.execSQL("PRAGMA temp_store_directory = '" + tempPath + "'");
                tempDirReady = true;
            }
        }
        return super.getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 日志表
        String sql = "CREATE TABLE IF NOT EXISTS logs ('_id' INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "'title' TEXT,"
                + "'level' INTEGER,"
                + "'content' TEXT,"
                + "'create_time' INTEGER);";
        db.execSQL(sql);

        // 事件记录表
        sql = "CREATE TABLE IF NOT EXISTS events ('_id' INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "'user_id' TEXT,"
                + "'now_time' INTEGER,"
                + "'state' INTEGER,"
                + "'start_time' INTEGER,"
                + "'event_time' INTEGER,"
                + "'auth_code' INTEGER,"
                + "'node' TEXT);";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
