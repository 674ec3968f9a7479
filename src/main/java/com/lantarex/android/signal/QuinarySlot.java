package com.lantarex.android.signal;

import java.util.ArrayList;

public abstract class QuinarySlot<T1, T2, T3, T4, T5> extends BaseSlot {
	@SuppressWarnings("unchecked")
	@Override
	public void handle(SignalHub sender, Object payload) {
		if (payload instanceof ArrayList<?>) {
			ArrayList<Object> list = (ArrayList<Object>)payload;
			// Only a five-element list invokes; any other size or payload is silently ignored.
			if (list.size() == 5) {
				invoke((T1)list.get(0), (T2)list.get(1), (T3)list.get(2), (T4)list.get(3), (T5)list.get(4));
			}
		}
	}
	
	public abstract void invoke(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5);
}
