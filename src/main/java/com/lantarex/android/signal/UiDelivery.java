/*
 * Routes each dispatch onto the Android main thread. A call already on the main thread dispatches
 * at once. Any other call is wrapped in a PendingMessage and posted to a Handler on the main
 * looper. When blocking is requested, the caller waits on the target's monitor until the handler
 * marks the message done and notifies. While deferring is on, messages whose slot reports
 * isDeferred are added to a held-back list instead of being processed.
 */
package com.lantarex.android.signal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lantarex.android.util.Logger;

import java.util.LinkedList;

/**
 * Delivers signals to the UI thread.
 */
public class UiDelivery implements Delivery {
	
	private static void deliverNow(Dispatcher target, Object payload) {
		target.dispatch(payload);
	}

    private class PendingMessage {
        Dispatcher target;
        Object payload;
        boolean blocking = false;
        boolean done = false;
    }

    private static class UiHandler extends Handler {
        private static LinkedList<PendingMessage> deferred = new LinkedList<PendingMessage>();
        private static volatile boolean deferring;

        public UiHandler(Looper looper) {
            super(looper);
        }

        public void process(PendingMessage msg) {
            deliverNow(msg.target, msg.payload);
            if (msg.blocking) {
                // Done is set under the target's lock so the waiting caller sees it; notifyAll
                // wakes every thread waiting on this target.
                synchronized (msg.target) {
                    msg.done = true;
                    msg.target.notifyAll();
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            PendingMessage pendingMessage = (PendingMessage) msg.obj;
            if (deferring) {
                Object payload = pendingMessage.payload;

                if (payload instanceof SignalHub.Envelope) {
                    if (((SignalHub.Envelope) payload).slot instanceof BaseSlot) {
                        BaseSlot slot = (BaseSlot) ((SignalHub.Envelope) payload).slot;
                        if (slot.isDeferred()) {
                            deferred.add(pendingMessage);
                            return;
                        }
                    }
                }
            }
            process(pendingMessage);
        }
    }

    private UiHandler handler = new UiHandler(Looper.getMainLooper());

    @Override
    public boolean deliver(Dispatcher target, Object payload, boolean blocking) {
        // Dispatching directly here also keeps a blocking call on the main thread from waiting on
        // a handler that could never run while that thread waits.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            deliverNow(target, payload);
            return true;
        }
        PendingMessage pending = new PendingMessage();
        pending.target = target;
        pending.payload = payload;
        pending.blocking = blocking;
        Message msg = Message.obtain();
        msg.obj = pending;
        handler.sendMessage(msg);
        if (blocking) {
            Logger.debug(this, "UiHandler: Blocking until delegated.");
            // Waits on the target, whose lock the emitting hub holds: waiting releases it, so the
            // slot on the main thread can call the hub meanwhile.
            synchronized (target) {
                try {
                    // The loop rechecks done after spurious wakeups and after notifyAll calls
                    // meant for other messages on the same target.
                    while (!pending.done) {
                        target.wait();
                    }

                } catch (InterruptedException ex) {
                    // An interrupt ends the wait early; the message stays posted and is still
                    // processed later on the main thread.
                    Logger.warn(this, "Exception while blocking on delegation: " + ex.getMessage());
                }
            }
            Logger.debug(this, "UiHandler: Blocking ended.");
        }
        return true;
    }
}
