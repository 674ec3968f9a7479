package com.lantarex.android.session;

/**
 * Receives every message a connection routes.
 */
public abstract class MessageObserver {
	public abstract void handleMessage(Message message);
}
