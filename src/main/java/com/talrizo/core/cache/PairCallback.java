/*
 * Callback that takes two values and returns nothing.
 */
package com.talrizo.core.cache;

public interface PairCallback<T1, T2> {
	
	public void accept(T1 t1, T2 t2);

}
