/*
 * Process-wide logging helper with two outputs. logInfo appends formatted lines to sdk_debug.log
 * in the app's files directory through a java.util.logging FileHandler. The other methods store,
 * read, count and trim rows of the logs table through LogDao. Inserts go to a single background
 * thread, so callers don't wait on the database and rows arrive in submission order, while queries
 * and trims run on the caller's thread. getInstance must run once with a Context before
 * peekInstance, which LogUtil2 uses, returns an instance.
 */
package com.pridelix.appspeed.c;

import android.content.Context;
import android.os.SystemClock;

import com.pridelix.appspeed.b.LogDao;
import com.pridelix.appspeed.model.LogReport;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>日志工具类。<p>
 *
 */
public class LogHelper {

    private static volatile LogHelper instance;

    private Logger logger;

    private ExecutorService executor;

    private LogHelper(Context context) throws IOException {
        executor = Executors.newSingleThreadExecutor();
        // The named logger is shared within the process, and getInstance's double-checked locking
        // limits this constructor, and so the added file handler, to a single run.
        logger = Logger.getLogger("MAA");
        // 不使用父级的处理器，只写入日志文件
        logger.setUseParentHandlers(false);
        // 日志文件位于应用files目录下的sdk_debug.log
        String logFile = context.getFilesDir().getAbsolutePath() + File.separator + "sdk_debug.log";
        // 日志文件追加模式
        // 文件大小上限10M，最多1个日志文件
        FileHandler logHandler = new FileHandler(logFile, 10 * 1024 * 1024, 1, true);
        logHandler.setFormatter(new LogFormatter());
        logger.addHandler(logHandler);
    }

    public static LogHelper getInstance(Context context) throws IOException {
        if (instance == null) {
            synchronized (LogHelper.class) {
                if (instance == null) {
                    instance = new LogHelper(context);
                }
            }
        }
        return instance;
    }

    public static LogHelper peekInstance() {
        if (instance == null) {
            synchronized (LogHelper.class) {
                if (instance == null) {
                    LogUtil2.debug("LogHelper", "LogHelper is not initialised");
                }
            }
        }
        return instance;
    }

    /**
     * 日志输出到文件
     *
     * @param tag     日志标签
     * @param message 日志内容
     */
    public void logInfo(String tag, String message) {
        if (logger != null) {
            // The tag goes in as the record's single parameter, where LogFormatter reads it as
            // parameters[0].
            logger.log(Level.INFO, message, tag);
        }
    }

    /**
     * 将日志异步保存至数据库
     *
     * @param logLevel 日志等级
     * @param title    标题
     * @param content  日志内容
     */
    public void saveLogAsync(final LogLevel logLevel, final String title, final String content) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                LogDao logDao = LogDao.getInstance();
                // Milliseconds since boot, read when the task runs rather than when it was queued;
                // queryLatestLogs compares these values per title.
                final long createTime = SystemClock.elapsedRealtime();
                try {
                    logDao.insertLog(logLevel, title, content, createTime);
                } catch (Exception e) {
                    // An insert failure is only printed, and that entry is not stored.
                    e.printStackTrace();
                }
            }
        });
    }

    public synchronized List<LogReport.LogEntry> queryLogs(LogLevel maxLogLevel) {
        List<LogReport.LogEntry> logs = new ArrayList<>();
        try {
            LogDao logDao = LogDao.getInstance();
            // Any failure returns an empty list instead of throwing.
            logs = logDao.queryLatestLogs(maxLogLevel.getIndex());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return logs;
    }

    public void clearLogs() {
        try {
            LogDao logDao = LogDao.getInstance();
            logDao.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int countLogs() {
        LogDao logDao = LogDao.getInstance();
        int count = 0;
        try {
            count = logDao.count3();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    public synchronized void trimLogs(int count) {
        LogDao logDao = LogDao.getInstance();
        try {
            logDao.deleteOldest(count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
