package com.talrizo.core.cache;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.util.FileUtils2;
import com.talrizo.core.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Read-mostly string cache kept in a file. The code reads and writes it twice: its second store,
 * FileUtil, is FileUtils2 under another name, so both name the same file.
 */
public class StoneCache {
	
	public static final StoneCache getInstance(){
		return instance;
	}
	
	public static final StoneCache instance = new StoneCache();
	
	static Map<String, String> cache = new HashMap<String, String>();
	
	static {
		String json = FileUtils2.readString(AppManager.getInstance().getAppContext(), "StoneCache");
		Map<String, String> map = JsonUtils.mapFromJson(json, String.class, String.class);
		if(map!=null) cache.putAll(map);
		
		json = FileUtils2.readString(AppManager.getInstance().getAppContext(), "StoneCache");
		map = JsonUtils.mapFromJson(json, String.class, String.class);
		if(map!=null) cache.putAll(map);
	}
	
	private StoneCache() {
		
	}

	public void save() {
		FileUtils2.saveObject(AppManager.getInstance().getAppContext(), "StoneCache", cache);
		FileUtils2.saveObject(AppManager.getInstance().getAppContext(), "StoneCache", cache);
	}


	/**
	 * Uses the same "value_string_" prefix as SimpleCache, but there is no setter here; values
	 * come only from the stored files.
	 */
	public String getString(String key) {
		return cache.get("value_string_" + key);
	}

}
