package com.letv.coresdk.http.cache;

import com.letv.core.utils.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Last-Modified value of each file of a cache dir, kept in a file beside the dir
 * (&lt;dir&gt;.index), so that trimming the dir never deletes it.
 */
public class CacheIndex {
    /**
     * One index per dir string as given, so all writers of a dir share one Properties and one
     * lock.
     */
    private static final ConcurrentHashMap<String, CacheIndex> indexes = new ConcurrentHashMap<String, CacheIndex>();

    private final File indexFile;
    private final Properties entries = new Properties();

    private CacheIndex(String cacheDir) {
        File dir = new File(cacheDir);
        // The index sits beside the dir, not in it: for /a/cache it is /a/cache.index.
        indexFile = new File(dir.getParentFile(), dir.getName() + ".index");
        if (indexFile.exists()) {
            InputStream in = null;
            try {
                in = new FileInputStream(indexFile);
                entries.load(in);
            } catch (IOException e) {
                // A read failure keeps whatever was loaded so far; names without an entry then
                // return null.
                e.printStackTrace();
            } finally {
                IOUtils.closeStream(in);
            }
        }
    }

    public static CacheIndex forDir(String cacheDir) {
        CacheIndex index = indexes.get(cacheDir);
        if (index == null) {
            // Two threads may both build one; putIfAbsent keeps the first, and every caller gets
            // that one.
            CacheIndex created = new CacheIndex(cacheDir);
            index = indexes.putIfAbsent(cacheDir, created);
            if (index == null) {
                index = created;
            }
        }
        return index;
    }

    public synchronized String getLastModified(String fileName) {
        return entries.getProperty(fileName);
    }

    /**
     * A null lastModified drops the entry; the file is rewritten only when something changed.
     */
    public synchronized void put(String fileName, String lastModified) {
        if (lastModified == null) {
            if (entries.remove(fileName) == null) {
                return;
            }
        } else {
            entries.setProperty(fileName, lastModified);
        }
        save();
    }

    public synchronized void remove(String fileName) {
        if (entries.remove(fileName) != null) {
            save();
        }
    }

    /**
     * Rewrites the whole index on each change. It is called only under the instance lock, so
     * writes to the file never interleave.
     */
    private void save() {
        OutputStream out = null;
        try {
            indexFile.getParentFile().mkdirs();
            out = new FileOutputStream(indexFile);
            entries.store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeStream(out);
        }
    }
}
