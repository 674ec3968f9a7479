/*
 * Unpacks a four-element list payload, in positional order, into invoke's typed arguments. A
 * payload that is not a list, or has any other size, is ignored without error.
 */
package com.lantarex.android.signal;

import java.util.ArrayList;

public abstract class QuaternarySlot<T1, T2, T3, T4> extends BaseSlot {
	@SuppressWarnings("unchecked")
	@Override
	public void handle(SignalHub sender, Object payload) {
		if (payload instanceof ArrayList<?>) {
			ArrayList<Object> list = (ArrayList<Object>)payload;
			if (list.size() == 4) {
				invoke((T1)list.get(0), (T2)list.get(1), (T3)list.get(2), (T4)list.get(3));
			}
		}
	}
	
	public abstract void invoke(T1 t1, T2 t2, T3 t3, T4 t4);
}
