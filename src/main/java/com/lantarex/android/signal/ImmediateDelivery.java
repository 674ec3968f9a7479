/*
 * Dispatches each event synchronously on whichever thread calls deliver. The blocking flag is
 * ignored because dispatch has already finished when deliver returns. Each pending entry pairs a
 * target with its payload.
 */
package com.lantarex.android.signal;

import java.util.LinkedList;

/**
 * Delivers events on the calling thread, or queues them while queueing is on.
 */
public class ImmediateDelivery implements Delivery {
    private boolean queueing = false;
    private LinkedList<PendingDelivery> pending = new LinkedList<PendingDelivery>();

    private static class PendingDelivery {
        public PendingDelivery(Dispatcher target, Object payload) {
            this.target = target;
            this.payload = payload;
        }

        public final Dispatcher target;
        public Object payload;
    }

    @Override
    public boolean deliver(Dispatcher target, Object payload, boolean blocking) {
        if (queueing) {
            pending.add(new PendingDelivery(target, payload));
        } else {
            target.dispatch(payload);
        }
        // The only return is true; an exception thrown by the slot propagates to the caller
        // instead of being reported here.
        return true;
    }
}
