/*
 * Unpacks a three-element list payload, by position, into invoke's typed arguments. A payload that
 * is not a list, or has any other size, is ignored without error.
 */
package com.lantarex.android.signal;

import java.util.ArrayList;

public abstract class TernarySlot<T1, T2, T3> extends BaseSlot {
	@SuppressWarnings("unchecked")
	@Override
	public void handle(SignalHub sender, Object payload) {
		if (payload instanceof ArrayList<?>) {
			ArrayList<Object> list = (ArrayList<Object>)payload;
			if (list.size() == 3) {
				invoke((T1)list.get(0), (T2)list.get(1), (T3)list.get(2));
			}
		}
	}
	
	public abstract void invoke(T1 t1, T2 t2, T3 t3);
}
