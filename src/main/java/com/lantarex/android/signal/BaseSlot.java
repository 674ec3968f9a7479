package com.lantarex.android.signal;

/**
 * Base class for Slot implementations.
 */
public abstract class BaseSlot implements Slot {
    /**
     * Checked by UI delivery to hold back messages for this slot while deferring.
     *
     * @return true if this Slot can tolerate deferral
     */
    public boolean isDeferred() {
        // By default a slot is never held back, so UiDelivery processes its messages at once even
        // while deferring.
        return false;
    }
}
