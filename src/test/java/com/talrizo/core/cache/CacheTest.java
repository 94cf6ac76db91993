package com.talrizo.core.cache;

import android.app.Application;
import android.content.Context;

import com.talrizo.core.app.AppInfo;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.net.LargeFileStore;
import com.talrizo.core.util.FileUtils2;
import com.talrizo.core.util.JsonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    private Context context;

    /** The caches store under AppManager's context, which the application hands over as AppInfo. */
    @Before
    public void setUp() {
        final Application app = RuntimeEnvironment.getApplication();
        context = app;
        AppManager.getInstance().setAppInfo(new AppInfo() {
            public String getPlatform() { return PLATFORMS[1]; }
            public String getVariant() { return YOGA_PLATFORMS[1]; }
            public boolean isTv() { return true; }
            public String getAppName() { return "test"; }
            public Context getApplicationContext() { return app; }
            public boolean isYoga() { return true; }
            public boolean userServerToAuth() { return true; }
            public String getVersionName() { return "1.0"; }
            public boolean isOnline() { return true; }
        });
    }

    @Test
    public void simpleCacheKeepsTypedValuesApartAndSavesThem() {
        SimpleCache.getInstance().putString("k", "text").putInt("k", 7).putBoolean("k", true);
        assertEquals("text", SimpleCache.getInstance().getString("k"));
        assertEquals(7, SimpleCache.getInstance().getInt("k", 0));
        assertEquals(5L, SimpleCache.getInstance().getLong("k", 5L));
        SimpleCache.getInstance().save();

        Map<String, String> saved = JsonUtils.mapFromJson(FileUtils2.readString(context, "SimpleCache"), String.class, String.class);
        assertEquals("7", saved.get("value_int_k"));

        // clear empties memory only
        SimpleCache.getInstance().clear();
        assertEquals(0, SimpleCache.getInstance().getInt("k", 0));
        assertTrue(FileUtils2.readString(context, "SimpleCache").contains("value_int_k"));
    }

    @Test
    public void cacheHelperKeepsVersionedEntriesAndDropsThemOnNull() {
        CacheHelper.save(context, "entry", Collections.singletonList(3), "v2");
        assertEquals("v2", CacheHelper.loadVersion(context, "entry"));
        assertEquals("[3]", JsonUtils.toJson(CacheHelper.load(context, "entry", Object.class)));

        CacheHelper.save(context, "entry", null, "v3");
        assertNull(CacheHelper.loadEntry(context, "entry"));
    }

    @Test
    public void anUpdatedEntryOutlivesTheRecyclingOfItsOldPage() throws Exception {
        File dir = Files.createTempDirectory("store").toFile();
        // four pages, so every second flushed page recycles the two before it
        LargeFileStore store = new LargeFileStore(0, dir, "t", (short) 4, (short) 2, 64);
        store.load();
        store.put("x", new byte[]{1});
        store.flush();
        store.put("a", new byte[]{1});
        store.flush();
        store.put("a", new byte[]{2});
        store.flush();
        store.put("y", new byte[]{3});
        store.flush();
        assertArrayEquals(new byte[]{2}, store.get("a"));
    }
}
