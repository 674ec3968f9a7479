/*
 * Three-argument signal: fire packs its arguments in order into a three-element list, the shape
 * TernarySlot accepts, and emits it.
 */
package com.lantarex.android.signal;

import java.util.ArrayList;

public class TernarySignal<T1, T2, T3> extends PausableSignal<TernarySlot<T1, T2, T3>> {
    public void fire(T1 arg1, T2 arg2, T3 arg3) {
        ArrayList<Object> parms = new ArrayList<Object>(3);
        parms.add(arg1);
        parms.add(arg2);
        parms.add(arg3);
        emit(parms);
    }
}
