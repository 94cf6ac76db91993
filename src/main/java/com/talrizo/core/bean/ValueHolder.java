package com.talrizo.core.bean;

/**
 * A mutable holder of one value.
 */
public class ValueHolder<T> {

	/**
	 * A plain field, not volatile; the no-arg constructor leaves it null.
	 */
	private T value;

	public ValueHolder() {
	}

	public ValueHolder(T value) {
		this.value = value;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}

}
