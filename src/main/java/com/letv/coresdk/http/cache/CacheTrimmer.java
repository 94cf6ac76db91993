/*
 * Deletes stale files from a cache directory on a low-priority background thread, and records for
 * the whole process which directories have had a trim started. Callers check isTrimmed, then call
 * schedule, which marks the directory in a shared static map before starting a thread. run walks
 * the directory once, deleting each file older than maxAge and dropping its name from the
 * directory's CacheIndex, pausing briefly every 20 files.
 */
package com.letv.coresdk.http.cache;

import com.letv.core.log.Logger;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public class CacheTrimmer extends Thread {
    private String cacheDir;
    private long maxAge;
    private final String tag = "TrimCacheTool";
    // 已安排清理的目录
    private static final ConcurrentHashMap<String, Boolean> trimmedDirs = new ConcurrentHashMap<String, Boolean>();

    public CacheTrimmer(String cacheDir, long maxAge) {
        this.cacheDir = cacheDir;
        this.maxAge = maxAge;
        // Minimum priority keeps the trim from competing with other threads for CPU time.
        setPriority(Thread.MIN_PRIORITY);
    }

    public static void schedule(String cacheDir, long maxAge) {
        if (cacheDir != null) {
            // The directory is marked before the thread starts, so isTrimmed returns true even
            // while the trim is still running; a null directory is ignored.
            trimmedDirs.put(cacheDir, true);
            CacheTrimmer t = new CacheTrimmer(cacheDir, maxAge);
            t.start();
        }
    }

    public static boolean isTrimmed(String cacheDir) {
        if (cacheDir != null) {
            Boolean b = trimmedDirs.get(cacheDir);
            return (b != null) && b;
        }
        // A null directory counts as trimmed, so callers never schedule a trim for it.
        return true;
    }

    private void log(String msg) {
        Logger.debug(tag, msg);
    }

    @Override
    public void run() {
        super.run();

        // maxAge is in milliseconds; for example 1800000 gives 30 minutes, logged as 00H:30M.
        long minutes = maxAge / (1000 * 60);
        final long start = System.currentTimeMillis();

        try {
            // Taken once, so every file is measured against the same moment even if the walk is
            // slow.
            long curTime = System.currentTimeMillis();
            log("start trim cache dir: " + cacheDir + ", maxCacheTime = " + String.format("%02dH:%02dM", (minutes / 60), (minutes % 60))
                    + ", curTime = " + curTime);
            CacheIndex index = CacheIndex.forDir(cacheDir);

            int count = 0;
            File cacheFolder = new File(cacheDir);
            File[] files = cacheFolder.listFiles();
            if (files != null) {
                log("cache file count = " + files.length);

                for (File file : files) {
                    long lastModified = file.lastModified();
                    if (curTime - lastModified > maxAge) { // 需要删除
                        String name = file.getName();
                        log("file: " + name + ", is out of date, lastModified is " + lastModified);
                        boolean b = file.delete();
                        // The index entry is removed only after a successful delete, so a failed
                        // delete leaves both the file and its entry in place.
                        if (b) {
                            index.remove(name);
                            log("delete done");
                        } else {
                            log("delete failed");
                        }
                    }
                    // Every 20th file visited, deleted or not, triggers a 100 ms pause to spread
                    // the disk work out.
                    if (++count % 20 == 0) { // 每20个文件sleep一次
                        log("sleep");
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        log("sleep over");
                    }
                }
            } else {
                log("cache file count = 0");
            }

        } catch (Exception e) {
            // Any failure, including one from CacheIndex.forDir, ends the walk; files already
            // deleted stay deleted.
            log("failed: " + e);
            e.printStackTrace();
        }

        final long end = System.currentTimeMillis();
        log("finished trim cache: use time " + (end - start) + "ms");
    }
}
