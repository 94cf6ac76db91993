/*
 * Test on one value that answers true or false.
 */
package com.talrizo.core.cache;

public interface ValuePredicate<T> {
	
	public boolean test(T t);

}
