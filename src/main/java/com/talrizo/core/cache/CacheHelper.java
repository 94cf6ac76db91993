/*
 * Stores any object as JSON in a file named by its key, wrapped in a CacheEntry with the save time
 * and a caller-given version. It reads the entry back whole, as its version alone, or as the
 * object parsed into a given class.
 */
package com.talrizo.core.cache;

import android.content.Context;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.util.FileUtils2;
import com.talrizo.core.util.JsonUtils;

public class CacheHelper {

	/**
	 * Stored form of one cache file: the JSON text, the save time in milliseconds and the version
	 * string.
	 */
	public static class CacheEntry extends BaseBean {
		private String version;
		private long time;
		private String value;
		public String getVersion() {
			return version;
		}
		public void setVersion(String version) {
			this.version = version;
		}
		public long getTime() {
			return time;
		}
		public void setTime(long time) {
			this.time = time;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
		
	}

	public static void save(Context context, String key, Object object, String version){
		// A null object deletes the key's file instead of storing an entry.
		if(object==null)
			FileUtils2.deleteFiles(context, new String[]{key});
		else {
			CacheEntry entry = new CacheEntry();
			entry.setValue(JsonUtils.toJson(object));
			entry.setTime(System.currentTimeMillis());
			entry.setVersion(version);
			FileUtils2.saveObject(context, key, entry);
		}
	}

	public static CacheEntry loadEntry(Context context, String key){
		return FileUtils2.readObject(context, key, CacheEntry.class);
	}
	
	public static String loadVersion(Context context, String key){
		CacheEntry e = loadEntry(context, key);
		return e!=null ? e.getVersion() : null;
	}

	public static <T> T load(Context context, String key, Class<T> clazz){
		CacheEntry e = loadEntry(context, key);
		// Returns null when no entry is read; version and time are not compared here, so an old
		// entry still parses.
		return e!=null ? JsonUtils.fromJson(e.getValue(), clazz) : null;
	}
}
