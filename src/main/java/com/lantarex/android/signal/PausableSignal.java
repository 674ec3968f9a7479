package com.lantarex.android.signal;

import com.lantarex.android.util.Logger;

import java.util.LinkedList;

/**
 * Signal with a typed slot. Events emitted while paused are queued instead of delivered.
 */
public class PausableSignal<SlotType extends BaseSlot> extends SignalHub {
    protected Sink<SlotType> sink;
    private LinkedList<Object> queue = new LinkedList<Object>();
    private boolean paused = false;

    public interface Sink<SlotType> {
    }

    public PausableSignal() {
    }

    public PausableSignal(Sink<SlotType> sink) {
        this.sink = sink;
    }

	/**
	 * Connects under the context's current state using the hub's main-thread delivery; resetting
	 * the context later stops this slot receiving events.
	 */
	public void connect(SignalContext sc, SlotType slot) {
		connect(sc.getState(), slot);
	}
	
	public void connect(SignalContext sc, SlotType slot, Delivery delivery) {
		connectWith(sc.getState(), slot, delivery);
	}
	
	/**
	 * Removes only the slots connected under this context's current state.
	 */
	public void disconnectAll(SignalContext sc) {
		disconnectAll(sc.getState());
	}

    /**
     * While paused, events are queued; unpausing emits the queued events in order.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        while (!this.paused && !queue.isEmpty()) {
            super.emit(queue.removeFirst());
        }
    }

    /**
     * Queues the event while paused, otherwise emits it to the connected slots.
     *
     * @param obj the event payload
     */
    @Override
    public void emit(Object obj) {
        // While paused, the payload is kept in the queue and no slot sees it.
        if (paused) {
            Logger.info(this, "Queueing signal event.");
            queue.add(obj);
        } else {
            super.emit(obj);
        }
    }
}
