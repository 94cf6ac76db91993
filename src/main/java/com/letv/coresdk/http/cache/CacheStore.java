package com.letv.coresdk.http.cache;

import com.letv.core.utils.IOUtils;
import com.letv.coresdk.utils.MD5;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the disk cache of one dir: one file per cache key, fresh while younger than maxAge.
 */
public class CacheStore {
    private final String cacheDir;
    private final long maxAge;

    public CacheStore(String cacheDir, long maxAge) {
        this.cacheDir = cacheDir;
        this.maxAge = maxAge;
    }

    /** The name of the file that holds a key's data. */
    static String fileName(String cacheKey) {
        // The MD5 hex of the key, always 32 characters, so any key gives a valid file name.
        return MD5.toMd5(cacheKey);
    }

    private File fileOf(String cacheKey) {
        return new File(cacheDir, fileName(cacheKey));
    }

    /** True when the key has no data, or its data is older than maxAge. */
    public boolean isExpired(String cacheKey) {
        File file = fileOf(cacheKey);
        // Age comes from the file's mtime, which CacheWriteTask resets on a Not Modified reply;
        // with maxAge 60000, a file written 61 s ago is expired.
        return !file.exists() || System.currentTimeMillis() - file.lastModified() > maxAge;
    }

    public String readContent(String cacheKey) throws IOException {
        return IOUtils.readString(new FileInputStream(fileOf(cacheKey)));
    }

    /**
     * The key's data, or null when there is none; when ignoreExpiry is false, also null when it
     * has expired.
     */
    public String getCachedData(String cacheKey, boolean ignoreExpiry) {
        if (!fileOf(cacheKey).exists() || (!ignoreExpiry && isExpired(cacheKey))) {
            return null;
        }
        try {
            return readContent(cacheKey);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The Last-Modified header the key's data came with, or null. */
    public String getLastModified(String cacheKey) {
        return CacheIndex.forDir(cacheDir).getLastModified(fileName(cacheKey));
    }
}
