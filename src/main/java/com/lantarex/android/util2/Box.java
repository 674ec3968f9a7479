package com.lantarex.android.util2;

/**
 * A mutable holder: slots write their results into it, so the sender of a signal reads them back.
 */
public class Box<T> {
	private T value;

	public T get() {
		return value;
	}

	public void set(T value) {
		this.value = value;
	}
}
