package com.lantarex.android.signal;

/**
 * Abstracts a target to delegate an event to.
 */
public interface Dispatcher {
	/**
	 * @param payload the information received
	 */
    public void dispatch(Object payload);
}
