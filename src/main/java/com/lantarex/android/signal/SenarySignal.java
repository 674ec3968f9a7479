/*
 * Six-argument signal: fire packs its arguments in order into a six-element list and emits it
 * through PausableSignal, which queues the event while the signal is paused.
 */
package com.lantarex.android.signal;

import java.util.ArrayList;

public class SenarySignal<T1, T2, T3, T4, T5, T6> extends PausableSignal<SenarySlot<T1, T2, T3, T4, T5, T6>> {
    public void fire(T1 arg1, T2 arg2, T3 arg3, T4 arg4, T5 arg5, T6 arg6) {
        ArrayList<Object> parms = new ArrayList<Object>(6);
        parms.add(arg1);
        parms.add(arg2);
        parms.add(arg3);
        parms.add(arg4);
        parms.add(arg5);
        parms.add(arg6);
        emit(parms);
    }
}
