/*
 * Four-argument signal: fire packs its arguments in order into a four-element list, the shape
 * QuaternarySlot requires, and then emits it.
 */
package com.lantarex.android.signal;

import java.util.ArrayList;

public class QuaternarySignal<T1, T2, T3, T4> extends PausableSignal<QuaternarySlot<T1, T2, T3, T4>> {
    public void fire(T1 arg1, T2 arg2, T3 arg3, T4 arg4) {
        ArrayList<Object> parms = new ArrayList<Object>(4);
        parms.add(arg1);
        parms.add(arg2);
        parms.add(arg3);
        parms.add(arg4);
        emit(parms);
    }
}
