/*
 * Wraps a single lazily built Jackson ObjectMapper for JSON conversion. Serialization returns a
 * string, and parsing returns plain or generic typed values. Every parse error becomes null rather
 * than an exception. The map, list and object converters round-trip through a JSON string.
 */
package com.talrizo.core.util;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.type.JavaType;

public class JsonUtils {

	/**
	 * Shared by all calls once getMapper has created it.
	 */
	private static ObjectMapper mapper = null;

	/**
	 * Null gives the empty string. If writeValue throws, whatever the writer already holds is
	 * still returned.
	 */
	public static final String toJson(Object obj) {
		String jsonStr = "";
		
		if (obj != null) {
			ObjectMapper mapper = getMapper();
			StringWriter writer = new StringWriter();
			try {
				mapper.writeValue(writer, obj);
				
			} catch (Throwable t) {
				
			}
			jsonStr = writer.toString();
		}
		return jsonStr;
	}
	
	public static final Map<String, String> toStringMap(Object obj) {
		return mapFromJson(toJson(obj), String.class, String.class);
	}

	/**
	 * Null or empty JSON and a null class return null without parsing.
	 */
	public static final <T> T fromJson(String json, Class<T> clz) {
		T t = null;
		if (json != null && json.length() > 0 && clz != null) {
			try {
				t = (T) getMapper().readValue(json, clz);
			} catch (Throwable e) {
			}
		}
		return t;		
	}
	
	public static final <T> T fromMap(Map<?, ?> map, Class<T> clz) {
		return fromJson(toJson(map), clz);
	}

	/*
		parameterized
	 */

	public static final <T> List<T> listFromJson(String json, Class<T> clz) {
		return parameterizedFromJson(json, ArrayList.class, clz);
	}

	public static final <T> Set<T> setFromJson(String json, Class<T> clz) {
		return parameterizedFromJson(json, HashSet.class, clz);
	}

	public static final <T> LinkedHashSet<T> linkedSetFromJson(String json, Class<T> clz) {
		return parameterizedFromJson(json, LinkedHashSet.class, clz);
	}

	public static final <K, V> Map<K, V> mapFromJson(String json, Class<K> clzKey, Class<V> clzValue) {
		return parameterizedFromJson(json, HashMap.class, clzKey, clzValue);
	}

	public static final <K, V> LinkedHashMap<K, V> linkedMapFromJson(String json, Class<K> clzKey, Class<V> clzValue) {
		return parameterizedFromJson(json, LinkedHashMap.class, clzKey, clzValue);
	}

	/**
	 * Builds a generic type from the raw class and its arguments, for example HashMap with key and
	 * value classes, or ArrayList with one element class. A parse failure returns null.
	 */
	public static final <T> T parameterizedFromJson(String json, Class<T> rawType, Class<?>... elementClass) {
		T t = null;
		if (json != null && json.length() > 0 && rawType != null && elementClass != null) {
			ObjectMapper mapper = getMapper();
			JavaType type = mapper.getTypeFactory().constructParametricType(rawType, elementClass);
			try {
				t = (T) mapper.readValue(json, type);
			} catch (Throwable e) {
			}
		}
		return t;
	}

	/*
		private
	 */

	private static final ObjectMapper getMapper() {
		// Created on first use. Unknown JSON properties are ignored when reading, and null fields
		// are left out when writing.
		if (mapper == null) {
			mapper = new ObjectMapper();
			mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
		}

		return mapper;
	}

	public static final <T> List<T> listFromObject(Object obj, Class<T> clz) {
		return listFromJson(toJson(obj), clz);
	}

}
