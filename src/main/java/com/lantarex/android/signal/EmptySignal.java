/*
 * Argument-less signal: fire emits a null payload, which NullarySlot ignores before calling
 * invoke.
 */
package com.lantarex.android.signal;

public class EmptySignal extends PausableSignal<NullarySlot> {
    public EmptySignal() {
    }

    public EmptySignal(Sink<NullarySlot> sink) {
        super(sink);
    }

    public void fire() {
        emit(null);
    }
}
