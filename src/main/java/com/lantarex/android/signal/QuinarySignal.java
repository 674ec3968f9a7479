/*
 * Five-argument signal: fire packs its arguments in order into a five-element list and emits it;
 * the event is queued instead if the signal is paused.
 */
package com.lantarex.android.signal;

import java.util.ArrayList;

public class QuinarySignal<T1, T2, T3, T4, T5> extends PausableSignal<QuinarySlot<T1, T2, T3, T4, T5>> {
    public void fire(T1 arg1, T2 arg2, T3 arg3, T4 arg4, T5 arg5) {
        ArrayList<Object> parms = new ArrayList<Object>(5);
        parms.add(arg1);
        parms.add(arg2);
        parms.add(arg3);
        parms.add(arg4);
        parms.add(arg5);
        emit(parms);
    }
}
