package com.lantarex.android.signal;

public abstract class NullarySlot extends BaseSlot {
    /**
     * Ignores the payload and calls invoke.
     */
    @Override
    public void handle(SignalHub sender, Object payload) {
        // The payload is ignored, so a null payload and a list are handled alike.
        invoke();
    }

    public abstract void invoke();
}
