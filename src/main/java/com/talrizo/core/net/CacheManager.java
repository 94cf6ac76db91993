/*
 * Holds one process-wide LargeFileStore disk cache, created by init and dropped by release. get,
 * put and flush do nothing before init or after release and swallow any error, so get returns null
 * on a miss, a failure or when there is no store. createCache prefers a folder under the external
 * cache dir and falls back to the app's internal cache dir.
 */
package com.talrizo.core.net;

import android.content.Context;

import com.talrizo.core.app.AppManager;

import java.io.File;

/**
 * 缓存管理器
 */

public class CacheManager {


    private static CacheManager instance = new CacheManager();

    private DataStore cache;

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return instance;
    }

    /**
     * 初始化
     *
     * @param context
     */
    public synchronized void init(Context context) {
        // Repeated init calls keep the existing store; after release, the next init builds a new
        // one.
        if (cache == null) {
            createCache(context);
        }
    }

    public void flush() {
        try {
            if (cache != null) {
                cache.flush();
            }
        } catch (Throwable e) {

        }
    }

    public synchronized void trim() {
        if (cache != null) {
            // Only the in-memory part of the store is dropped.
            cache.clearMemory();
        }
    }

    public synchronized void sync() {
        try {
            if (cache != null) {
                // Empties the store's entries.
                cache.clear();
            }
        } catch (Exception e) {
        }
    }

    public synchronized void release() {
        if (cache != null) {
            cache.close();

        }
        // Nulled so later get, put and flush do nothing until init runs again.
        cache = null;
    }

    public byte[] get(String key) {
        byte[] b = null;
        try {
            if (cache != null) {
                b = cache.get(key);
            }
        } catch (Throwable e) {
        }
        return b;
    }

    public void put(String key, byte[] b) {
        try {
            if (cache != null) {
                cache.put(key, b);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 创建缓存
     *
     * @param context
     */
    private void createCache(Context context) {
        File cachedir = new File(context.getExternalCacheDir(), "TalriZo/cache");
        try {
            if (!cachedir.exists()) {
                cachedir.mkdirs();
            }
            // Checked after mkdirs; if the folder is still missing or not writable, cache stays
            // null and the fallback below runs.
            if (cachedir.exists() && cachedir.canWrite()) {
                // The last argument is 131072 (128*1024) when isLargeCache is set, and 65536
                // otherwise.
                cache = new LargeFileStore(0, cachedir, "TalriZo/cache", (short) 20, (short) 2, AppManager.getInstance().isLargeCache() ?128*1024 : 64 * 1024);
            }
        } catch (Exception e) {
        }
        if (cache == null) {
            cachedir = context.getCacheDir();
            // The fallback uses the internal cache dir and 10 instead of 20, and it is not wrapped
            // in try, so a failure here reaches the init caller.
            cache = new LargeFileStore(0, cachedir, "TalriZo/cache", (short) 10, (short) 2, AppManager.getInstance().isLargeCache() ? 128*1024 : 64 * 1024);
        }
        // load runs on whichever store was created, external or internal.
        cache.load();
    }

}
