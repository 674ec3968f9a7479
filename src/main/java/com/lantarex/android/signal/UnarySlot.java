/*
 * Unpacks a single-element list payload into invoke's typed argument. A payload that is not a
 * list, or has any other size, is ignored without error.
 */
package com.lantarex.android.signal;

import java.util.ArrayList;

public abstract class UnarySlot<T1> extends BaseSlot {
	@SuppressWarnings("unchecked")
	@Override
	public void handle(SignalHub sender, Object payload) {
		if (payload instanceof ArrayList<?>) {
			ArrayList<Object> list = (ArrayList<Object>)payload;
			if (list.size() == 1) {
				invoke((T1)list.get(0));
			}
		}
	}
	
	public abstract void invoke(T1 t1);
}
