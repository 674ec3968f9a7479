package com.lantarex.android.session;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes each message to its observers in the order they were added.
 */
public class ObserverGroup extends MessageObserver {
	private final List<MessageObserver> observers = new CopyOnWriteArrayList<MessageObserver>();

	public void add(MessageObserver observer) {
		observers.add(observer);
	}

	@Override
	public void handleMessage(Message message) {
		for (MessageObserver observer : observers) {
			observer.handleMessage(message);
		}
	}
}
