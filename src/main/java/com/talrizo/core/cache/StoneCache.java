package com.talrizo.core.cache;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.util.FileUtil;
import com.talrizo.core.util.FileUtils2;
import com.talrizo.core.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Read-mostly string cache mirrored in two file stores.
 */
public class StoneCache {
	
	public static final StoneCache getInstance(){
		return instance;
	}
	
	public static final StoneCache instance = new StoneCache();
	
	static Map<String, String> cache = new HashMap<String, String>();
	
	// loaded from both stores; entries of the second store win
	static {
		String json = FileUtils2.readString(AppManager.getInstance().getContext(), "StoneCache");
		Map<String, String> map = JsonUtils.mapFromJson(json, String.class, String.class);
		if(map!=null) cache.putAll(map);
		
		json = FileUtil.readString(AppManager.getInstance().getContext(), "StoneCache");
		map = JsonUtils.mapFromJson(json, String.class, String.class);
		if(map!=null) cache.putAll(map);
	}
	
	private StoneCache() {
		
	}

	/**
	 * Writes both stores so either one alone can rebuild the cache.
	 */
	public void save() {
		FileUtils2.saveObject(AppManager.getInstance().getContext(), "StoneCache", cache);
		FileUtil.writeObject(AppManager.getInstance().getContext(), "StoneCache", cache);
	}


	/**
	 * Uses the same "value_string_" prefix as SimpleCache, but there is no setter here; values
	 * come only from the stored files.
	 */
	public String getString(String key) {
		return cache.get("value_string_" + key);
	}

}
