/*
 * Process-wide string key-value store, loaded from the file "SimpleCache" when the class is first
 * used and written back only by save or saveAsync. Typed put and get methods convert values to and
 * from strings under type-prefixed keys, and the puts chain by returning the single instance.
 */
package com.talrizo.core.cache;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.thread.ThreadPools;
import com.talrizo.core.util.FileUtils2;
import com.talrizo.core.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

public class SimpleCache {
	
	public static final SimpleCache getInstance(){
		return instance;
	}
	
	public static final SimpleCache instance = new SimpleCache();
	
	/**
	 * Static, so every caller of the single instance shares these contents.
	 */
	static Map<String, String> cache = new HashMap<String, String>();
	
	static {
		// Runs at class load, so AppManager must already hold the application context when
		// SimpleCache is first touched; if mapFromJson returns null, the map starts empty.
		String json = FileUtils2.readString(AppManager.getInstance().getAppContext(), "SimpleCache");
		Map<String, String> map = JsonUtils.mapFromJson(json, String.class, String.class);
		if(map!=null) cache.putAll(map);
	}

	private SimpleCache() {
		
	}

	public void save() {
		FileUtils2.saveObject(AppManager.getInstance().getAppContext(), "SimpleCache", cache);
	}
	
	public void saveAsync() {
		ThreadPools.executeScheduled(new Runnable() {
			@Override
			public void run() {
				save();
			}
		});
	}

	public SimpleCache putString(String key, String value) {
		// Each type has its own prefix, so putString("a") and putInt("a") fill "value_string_a"
		// and "value_int_a" without clashing.
		cache.put("value_string_" + key, value);
		return this;
	}

	public String getString(String key) {
		return cache.get("value_string_" + key);
	}

	public SimpleCache putInt(String key, int value) {
		cache.put("value_int_" + key, ""+value);
		return this;
	}

	public int getInt(String key, int defValue) {
		try {
			String strValue = cache.get("value_int_" + key);
			// A stored value that does not parse, such as "abc", falls through the catch to
			// defValue.
			return strValue!=null ? Integer.parseInt(strValue) : defValue;
		}catch(Exception e){
		}
		return defValue;
	}

	public SimpleCache putBoolean(String key, boolean value) {
		cache.put("value_boolean_" + key, "" + value);
		return this;
	}

	public boolean getBoolean(String key, boolean defValue) {
		try {
			String strValue = cache.get("value_boolean_" + key);
			// parseBoolean does not throw: any stored text other than "true", in any letter case,
			// reads as false.
			return strValue!=null ? Boolean.parseBoolean(strValue) : defValue;
		}catch(Exception e){
		}
		return defValue;
	}

	public SimpleCache putLong(String key, long value) {
		cache.put("value_long_" + key, ""+value);
		return this;
	}

	public long getLong(String key, long defValue) {
		try {
			String  strValue = cache.get("value_long_" + key);
			return strValue!=null ? Long.parseLong(strValue) : defValue;
		}catch(Exception e){
		}
		return defValue;
	}
	
	public void clear(){
		try{
			// Empties memory only; the file keeps its old contents until the next save.
			cache.clear();
		}catch(Exception ex){
		}
	}

}
