package com.letv.coresdk.http.cache;

import com.letv.core.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes one reply into the disk cache, with its Last-Modified header in the dir's CacheIndex.
 */
public class CacheWriteTask implements Runnable {
    private final String cacheKey;
    private final String data;
    private final String cacheDir;
    private final boolean isCheckedServerTime;
    private final String lastModified;

    /**
     * @param maxAge              the age the entry is cached for; freshness is judged when it is
     *                            read (CacheStore) and trimmed (CacheTrimmer), by the file's age
     * @param isCheckedServerTime true for a reply fetched anew; false for the cached copy that the
     *                            server answered Not Modified for, whose file is only marked fresh
     */
    public CacheWriteTask(String cacheKey, String data, String cacheDir, long maxAge,
                          boolean isCheckedServerTime, String lastModified) {
        this.cacheKey = cacheKey;
        this.data = data;
        this.cacheDir = cacheDir;
        this.isCheckedServerTime = isCheckedServerTime;
        this.lastModified = lastModified;
    }

    @Override
    public void run() {
        File dir = new File(cacheDir);
        dir.mkdirs();
        String name = CacheStore.fileName(cacheKey);
        File file = new File(dir, name);
        // On Not Modified the data on disk is unchanged, so only its mtime is bumped to restart
        // its age. If the file has gone, the data is written anew.
        if (!isCheckedServerTime && file.exists()) {
            file.setLastModified(System.currentTimeMillis());
        } else {
            // Written to a .tmp file first and then renamed, so a reader sees the old file or the
            // whole new one.
            File tmp = new File(dir, name + ".tmp");
            OutputStream out = null;
            try {
                out = new FileOutputStream(tmp);
                out.write(data.getBytes("UTF-8"));
                // Closed before the rename and nulled, so the finally does not close it again.
                out.close();
                out = null;
                // On a failed rename the old file and its index entry stay as they were.
                if (!tmp.renameTo(file)) {
                    tmp.delete();
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
                tmp.delete();
                return;
            } finally {
                IOUtils.closeStream(out);
            }
        }
        // Runs only once the data is in place; a null lastModified removes the entry.
        CacheIndex.forDir(cacheDir).put(name, lastModified);
    }
}
