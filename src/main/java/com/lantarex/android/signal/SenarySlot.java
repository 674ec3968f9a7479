package com.lantarex.android.signal;

import java.util.ArrayList;

public abstract class SenarySlot<T1, T2, T3, T4, T5, T6> extends BaseSlot {
	@SuppressWarnings("unchecked")
	@Override
	public void handle(SignalHub sender, Object payload) {
		if (payload instanceof ArrayList<?>) {
			ArrayList<Object> list = (ArrayList<Object>)payload;
			// Only a six-element list invokes; any other size or payload is silently ignored.
			if (list.size() == 6) {
				invoke((T1)list.get(0), (T2)list.get(1), (T3)list.get(2), (T4)list.get(3), (T5)list.get(4), (T6)list.get(5));
			}
		}
	}
	
	public abstract void invoke(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6);
}
