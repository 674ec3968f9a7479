/*
 * Unpacks a two-element list payload into the typed arguments for invoke. A payload that is not a
 * list, or is a list of any other size, is ignored without error.
 */
package com.lantarex.android.signal;

import java.util.ArrayList;

public abstract class BinarySlot<T1, T2> extends BaseSlot {
	@SuppressWarnings("unchecked")
	@Override
	public void handle(SignalHub sender, Object payload) {
		if (payload instanceof ArrayList<?>) {
			ArrayList<Object> list = (ArrayList<Object>)payload;
			if (list.size() == 2) {
				invoke((T1)list.get(0), (T2)list.get(1));
			}
		}
	}
	
	public abstract void invoke(T1 t1, T2 t2);
}
