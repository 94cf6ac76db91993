package com.talrizo.core.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values of the session kept in memory only; cleared with the session.
 */
public class MemoryCache {

	private final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

	public void clear() {
		// ConcurrentHashMap lets clear run while other threads read.
		values.clear();
	}
}
