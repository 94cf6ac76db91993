/*
 * Records crash information in a single crash.log file in the app's files directory. install sets
 * the file path and registers an instance as the default uncaught-exception handler. The
 * constructor captures the handler that was the default before, so a Java crash is written as a
 * stack trace and then passed on to it. onNdkCrashed instead starts a background thread that runs
 * logcat filtered to the DEBUG tag and copies its output into the same file. install must run
 * before either path, because both read the static crashLogPath it sets.
 */
package com.pridelix.appspeed.model;

import android.content.Context;
import android.text.TextUtils;

import com.pridelix.appspeed.util.AppInfoUtil;
import com.pridelix.appspeed.c.LogUtil2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Handler used when system crashed.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * The handler that was the default when this instance was built. The crash is passed on to it
     * after the trace is saved, and nothing is forwarded if it was null.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler;

    private static String crashLogPath;

    private CrashHandler() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * Order matters: the path is set first, and new CrashHandler() runs before
     * setDefaultUncaughtExceptionHandler, so the previous default it captures is not this
     * instance.
     */
    public static void install(Context context) {
        crashLogPath = AppInfoUtil.getFilesDirPath(context) + File.separator + "crash.log";
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
    }

    private static String getCrashLogPath() {
        return crashLogPath;
    }

    public static void onNdkCrashed() {
        startLogcatDump();
    }

    /**
     * Opening a FileOutputStream without append truncates crash.log, so a native dump replaces any
     * earlier content. If opening fails, it logs and returns without starting the reader. The
     * stream is handed to LogcatReader, which closes it.
     */
    private static void startLogcatDump() {
        File crashFile = null;
        FileOutputStream fos = null;
        try {
            crashFile = new File(getCrashLogPath());
            if (!crashFile.exists()) {
                crashFile.createNewFile();
            }
            fos = new FileOutputStream(crashFile);
        } catch (IOException e) {
            LogUtil2.debug("CrashHandler", "create crash file error: " + e.getMessage());
            e.printStackTrace();
            return;
        }

        new LogcatReader(fos).start();
    }

    /**
     * Save crashed error message to crash log file.
     *
     * @param crash error message
     * @return success or not
     */
    private static boolean saveCrashToFile(String crash) {
        // A null or empty trace writes nothing and returns false, leaving the file untouched.
        if (TextUtils.isEmpty(crash)) {
            LogUtil2.debug("CrashHandler", "crash content is empty!");
            return false;
        }

        String crashLogPath = CrashHandler.getCrashLogPath();
        FileOutputStream fos = null;
        try {
            File crashFile = new File(crashLogPath);
            if (!crashFile.exists()) {
                crashFile.createNewFile();
            }
            // Opened without append, so each saved crash overwrites the one before it and the file
            // keeps only the latest trace.
            fos = new FileOutputStream(crashFile);
            fos.write(crash.getBytes("utf-8"));
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil2.error("CrashHandler", "failed to save crash to file: " + e.getMessage());
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }

        LogUtil2.debug("CrashHandler", "succeed to save crash to file");
        return true;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        // Saving runs first so the trace is on disk before the previous handler, which may end the
        // process, takes over.
        reportException(error);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, error);
        }
    }

    private void reportException(Throwable e) {
        LogUtil2.debug("CrashHandler", "handle exception");
        if (e == null) {
            return;
        }
        String crash = stackTraceToString(e);
        saveCrashToFile(crash);
    }

    private String stackTraceToString(Throwable exception) {
        StringWriter stackTrace = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTrace));
        Throwable cause = exception.getCause();
        // Walks the cause chain one link at a time, appending each cause's own printed trace after
        // the top-level one.
        while (cause != null) {
            cause.printStackTrace(new PrintWriter(stackTrace));
            cause = cause.getCause();
        }
        new PrintWriter(stackTrace).close();
        return stackTrace.toString();
    }

    // -------------------------------------------------------------------------
    /*
        Thread used to dump log cat.
     */
    private static class LogcatReader extends Thread {
        FileOutputStream outputStream;

        LogcatReader(FileOutputStream fos) {
            this.outputStream = fos;
        }

        @Override
        public void run() {
            try {
                Runtime runtime = Runtime.getRuntime();
                // "-s DEBUG" shows only the DEBUG tag, and "-v threadtime" puts date, time,
                // process id and thread id before each line. Without "-d", logcat keeps streaming,
                // so the copy below blocks until logcat ends or its stream closes.
                Process process = runtime.exec(new String[]{"logcat", "-v", "threadtime", "-s", "DEBUG"});
                InputStream inputStream = process.getInputStream();
                copyStream(inputStream);
                LogUtil2.debug("CrashHandler", "save crash to file");
            } catch (IOException e) {
                LogUtil2.debug("CrashHandler", "failed to exec logcat: " + e.getMessage());
                e.printStackTrace();
            }
        }

        private void copyStream(InputStream in) {
            try {
                byte[] buf = new byte[1024];
                int count;
                while (true) {
                    // Reads up to 1024 bytes per call. A return of -1 marks the end of the stream
                    // and ends the loop, and a zero-length read writes nothing.
                    count = in.read(buf);
                    if (count == -1) { // -1 means EOF
                        LogUtil2.debug("CrashHandler", "read -1 break");
                        break;
                    }

                    if (count > 0) {
                        LogUtil2.debug("CrashHandler", "read count: " + count);
                        outputStream.write(buf, 0, count);
                        // Flushing after each chunk pushes the bytes to the file at once, so what
                        // has been read survives if the process is killed during the copy.
                        outputStream.flush();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil2.error("CrashHandler", "failed to save crash to file: " + e.getMessage());
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
