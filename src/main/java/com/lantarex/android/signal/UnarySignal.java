/*
 * One-argument signal: fire wraps its argument in a single-element list and emits it.
 */
package com.lantarex.android.signal;

import java.util.ArrayList;

public class UnarySignal<T1> extends PausableSignal<UnarySlot<T1>> {
    public void fire(T1 arg1) {
        ArrayList<Object> parms = new ArrayList<Object>(1);
        parms.add(arg1);
        emit(parms);
    }
}
