/*
 * Two-argument signal: fire packs both arguments, in order, into a two-element list and emits it
 * to BinarySlot handlers.
 */
package com.lantarex.android.signal;

import java.util.ArrayList;

public class BinarySignal<T1, T2> extends PausableSignal<BinarySlot<T1, T2>> {
    public void fire(T1 arg1, T2 arg2) {
        ArrayList<Object> parms = new ArrayList<Object>(2);
        parms.add(arg1);
        parms.add(arg2);
        emit(parms);
    }
}
