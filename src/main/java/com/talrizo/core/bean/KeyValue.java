/*
 * Generic key/value pair with an optional identifier. Equality, hash code and toString all come
 * from one text rendering, getDesc. Two pairs match when their renderings match, whatever the key
 * and value types are.
 */
package com.talrizo.core.bean;

import org.codehaus.jackson.annotate.JsonIgnore;

public class KeyValue<Key, Value> extends BaseBean {


	public KeyValue() {

	}
	
	public KeyValue(Key k, Value v) {
		this.key = k;
		this.value = v;
	}

	public KeyValue(Key k, Value v, String identifier) {
		this.key = k;
		this.value = v;
		this.identifier = identifier;
	}

	public Key getKey() {
		return key;
	}

	public void setKey(Key key) {
		this.key = key;
	}

	public Value getValue() {
		return value;
	}

	public void setValue(Value value) {
		this.value = value;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public static final <K,V> KeyValue<K, V> newEntry(K k, V v) {
		return new KeyValue<K, V>(k,v);
	}

	public static final <K,V> KeyValue<K, V> newEntry(K k, V v, String identifier) {
		return new KeyValue<K, V>(k,v,identifier);
	}

	private Key key;
	private Value value;
	private String identifier;

	@Override
	public int hashCode() {
		// Hashes the rendering, so an Integer key 1 and a String key "1" with the same value hash
		// and compare equal. Changing key, value or identifier after insertion into a hash set
		// moves its hash.
		return getDesc().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if(obj instanceof KeyValue) {
			KeyValue kv = (KeyValue)obj;
			return kv.getDesc().equals(getDesc());
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return getDesc();
	}

	@JsonIgnore
	private String getDesc() {
		// For key "a", value 2 and identifier "x", the result is "{a:2,identifier:x}". Without an
		// identifier it is "{a:2}". A null key or value renders as nothing between the braces and
		// colon.
		String s = "{";
		s = s + (key==null?"":key.toString());
		s = s + ":";
		s = s + (value==null?"":value.toString());
		if(identifier!=null) {
			s += ",identifier:"+identifier;
		}
		s = s + "}";
		return s;
	}
}
