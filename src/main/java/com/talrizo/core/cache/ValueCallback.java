/*
 * Callback that takes one value and returns nothing.
 */
package com.talrizo.core.cache;

public interface ValueCallback<T> {
	
	public void accept(T t);

}
