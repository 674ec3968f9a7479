package com.lantarex.android.signal;

/**
 * Performs the actual dispatch of a signal event to a dispatcher.
 */
public interface Delivery {
    /**
     * @param dispatcher the target that receives the payload
     * @param payload    the event to deliver
     * @param blocking   true if UiDelivery should block the calling thread until delivery
     * @return true if handled
     */
    public boolean deliver(Dispatcher dispatcher, Object payload, boolean blocking);
}
