/*
 * Contract for a key-to-bytes store with loading, flushing, memory clearing, clearing and closing.
 */
package com.talrizo.core.net;

public interface DataStore {

	public byte[] get(String key);

	public void load();
	
	public byte[] put(String key, byte[] buff);

	public void close();

	public void flush();
	
	public void clearMemory();
	
	public void clear();

}
