/*
 * Static entry points for SDK logging: info writes to logcat and the debug file, log queues a
 * database entry, and the query, clear and trim calls reach the logs table. Every path that
 * reaches LogHelper is skipped while LogHelper is not initialised. debug, warn, error and
 * logException produce no output.
 */
package com.pridelix.appspeed.c;

import android.util.Log;

import com.pridelix.appspeed.model.LogReport;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：日志管理类。
 *
 */
public class LogUtil2 {

    /**
     * Info日志
     */
    public static void info(String tag, String message) {
        Log.i(tagFor(tag), message);
        // Skipped if LogHelper has not been set up yet, like log and clearLogs, which check for
        // null.
        LogHelper instance = LogHelper.peekInstance();
        if (instance != null) {
            // The prefixed tag also reaches the file line, e.g. tag "Net" appears there as
            // MAA.Net.
            instance.logInfo(tagFor(tag), message);
        }
    }

    /**
     * Debug日志（不输出）
     */
    public static void debug(String tag, String message) {
    }

    /**
     * Warn日志（不输出）
     */
    public static void warn(String tag, String message) {
    }

    /**
     * Error日志（不输出）
     */
    public static void error(String tag, String msg) {
    }

    /**
     * 异常日志（不输出）
     */
    public static void logException(Exception e, String tag) {
    }

    public static void log(LogLevel level, String tag, String message) {
        LogHelper instance = LogHelper.peekInstance();
        if (instance != null) {
            instance.saveLogAsync(level, tag, message);
        }
    }

    public static List<LogReport.LogEntry> queryLogs(LogLevel maxLogLevel) {
        // Returns an empty list if LogHelper is not set up.
        LogHelper instance = LogHelper.peekInstance();
        if (instance == null) {
            return new ArrayList<>();
        }
        // Returns entries at or above maxLogLevel, taking the earliest entry for each title.
        return instance.queryLogs(maxLogLevel);
    }

    public static void clearLogs() {
        LogHelper instance = LogHelper.peekInstance();
        if (instance == null) {
            return;
        }
        instance.clearLogs();
    }

    public static void trimLogs() {
        LogHelper instance = LogHelper.peekInstance();
        if (instance == null) {
            return;
        }
        int count = instance.countLogs();
        // Keeps the table near 1000 rows: a count of 1250 gives number 250, so deleteOldest
        // removes ids below MIN(_id)+250.
        if (count <= 1000) {
            return;
        }
        int number = count - 1000;
        instance.trimLogs(number);
    }

    private static String tagFor(String tag) {
        return "MAA." + tag;
    }
}
