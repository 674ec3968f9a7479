package com.lantarex.android.signal;

import com.lantarex.android.util.Logger;
import com.lantarex.android.util.tuple.Pair;
import com.lantarex.android.tuple.Triple;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Connects slots to signal states and emits events to them.
 * <p>
 * Dispatch is defined by Delivery implementations.
 */
public class SignalHub implements Dispatcher {
    private boolean aborted = false;
    private boolean blocking = false;
    private boolean dispatching = false;
    private boolean reentrant = true;
    private ArrayList<Pair<SignalState, Slot>> pendingDisconnects;
    private ArrayList<Triple<SignalState, Slot, Delivery>> pendingConnects;
    private SignalState state = new SignalState();

    private static final Delivery defaultDelivery = new ImmediateDelivery();
    private static final Delivery uiDelivery = new UiDelivery();

    public static Delivery getDefaultDelivery() {
        return defaultDelivery;
    }
    
    // Pairs a payload with the slot it is delivered to.
    static class Envelope
    {
    	Object payload;
    	Slot   slot;
    }

    // A connected slot and the delivery used for it.
    private class Hook {
        Slot slot;
        Delivery delivery;
    }

    /**
     * Keyed weakly by flag, so once nothing holds a flag its hooks can be collected with it; each
     * flag maps to the slots connected under it.
     */
    private WeakHashMap<SignalState.Flag, HashSet<Hook>> hooks = new WeakHashMap<SignalState.Flag, HashSet<Hook>>();

    // Weak references registered here are enqueued once their flag has been garbage collected.
    private static final ReferenceQueue<SignalState.Flag> staleRefs = new ReferenceQueue<SignalState.Flag>();
    /**
     * Maps each registered weak reference to the hubs holding hooks for that flag, so the cleanup
     * thread knows which hubs to prune.
     */
    private static final HashMap<WeakReference<SignalState.Flag>, HashSet<SignalHub>> hooksByRef = new HashMap<WeakReference<SignalState.Flag>, HashSet<SignalHub>>();
    
    /**
     * Loops forever: for each collected flag, every hub that used it drops expunged entries, and
     * the map entry for that reference is removed.
     */
    private static final Thread cleanupThread = new Thread("HookCleanupThread") {
    	@Override
    	public void run() {
    		while (true) {
    			try {
    				// remove() blocks until a reference is enqueued.
    				WeakReference<?> ref = (WeakReference<?>) staleRefs.remove();
    				HashSet<SignalHub> hubs;
    				synchronized (hooksByRef) {
    					hubs = hooksByRef.remove(ref);
    				}
    				if (hubs == null) {
    					continue;
    				}
    				for (SignalHub hub : hubs) {
    					hub.pruneStale();
    				}
    			} catch (InterruptedException ex) {
    				Logger.warn("HookCleanupThread", ex);
    			}
    		}
    	}
    };
    static { cleanupThread.start(); }
    
	public synchronized void disconnect(SignalState state, Slot slot)
	{
		// Null arguments are rejected up front, before anything is queued.
		if (state == null) throw new NullPointerException();
		if (slot  == null) throw new NullPointerException();

		// Changing hooks mid-emit would disturb emit's iterators, so the request waits in
		// pendingDisconnects until dispatch ends.
		if (this.dispatching) {
			// Applied once the current emit has finished.
			enqueueDisconnect(new Pair<SignalState, Slot>(state, slot));
		} else {
			HashSet<Hook> hookSet = hooks.get(state.getFlag());
			if (hookSet != null) {
				for (Hook hook: hookSet) {
					// Slots compare by identity; only the first match is removed, and breaking out
					// keeps the loop from touching the set after removal.
					if (hook.slot == slot) {
						hookSet.remove(hook);
						break;
					}
				}
				// No hooks remaining for this Hub&State pair, remove the State->Hub pointer.
				if (hookSet.size() == 0) {
					hooks.remove(state.getFlag());
				}
			}
		}
	}

	/**
	 * Counts hooks across all live flags; entries whose flag was collected drop out once the map
	 * expunges them.
	 */
	public synchronized int hookCount()
	{
		int count = 0;
		for (HashSet<Hook> hs : hooks.values()) {
			if (hs != null) {
				count += hs.size();
			}
		}
		return count;
	}

    /**
     * Passed to each delivery on emit; only UiDelivery makes the caller wait.
     */
    public void setBlocking(boolean block) {
        blocking = block;
    }

    /**
     * The default connection delivers on the main thread through UiDelivery.
     */
    public void connect(SignalState state, Slot slot) {
        connectWith(state, slot, uiDelivery);
    }

    public void connectWith(SignalState state, Slot slot, Delivery delivery) {
        synchronized (this) {
            if (state == null) throw new NullPointerException();
            if (slot  == null) throw new NullPointerException();
            // A connect made during dispatch is queued and applied after emit finishes, so the new
            // slot misses the current event.
            if (! dispatching) {
            	// Registered with staleRefs so the cleanup thread learns when this flag is
            	// collected.
            	final WeakReference<SignalState.Flag> staleRef =
            	    new WeakReference<SignalState.Flag>(state.getFlag(), SignalHub.staleRefs);
            	
            	HashSet<Hook> hookSet = this.hooks.get(state.getFlag());
                if (hookSet == null) {
                    hookSet = new HashSet<Hook>();
                    this.hooks.put(state.getFlag(), hookSet);
                    // Put the SignalHub into the hooksByRef hashmap.
                    synchronized (hooksByRef) {
                        HashSet<SignalHub> hubSet = hooksByRef.get(staleRef);
                        if (hubSet == null) {
                            hubSet = new HashSet<SignalHub>();
                            hooksByRef.put(staleRef, hubSet);
                        }
                        hubSet.add(this);
                    }
                }
                final Hook hook = new Hook();
                hook.slot = slot;
                hook.delivery = delivery;
                // Hook has no equals, so connecting the same slot twice adds two hooks and it is
                // called twice per emit.
                hookSet.add(hook);
            } else {
                // Queue for execution after dispatch.
                enqueueConnect(new Triple<SignalState, Slot, Delivery>(state, slot, delivery));
            }
        }
    }

    /**
     * Lets the WeakHashMap expunge stale entries.
     */
    private synchronized void pruneStale() {
    	// Any WeakHashMap access expunges entries whose keys were collected; this lookup is done
    	// only for that.
    	hooks.get(null);
    }

    /**
     * Hands the envelope's payload to its slot.
     *
     * @param payload an Envelope
     */
    @Override
    public void dispatch(Object payload) {
    	// The payload must be an Envelope as built in emit; anything else throws
    	// ClassCastException.
    	Envelope envelope = (Envelope) payload;
        envelope.slot.handle(this, envelope.payload);
    }

    /**
     * Disconnects every slot connected under the given state. While dispatching, the
     * disconnects are queued until the emit has finished.
     *
     * @param state the state whose slots are disconnected
     */
    public synchronized void disconnectAll(SignalState state) {
        if (state == null) throw new NullPointerException();

        if (this.dispatching) {
            HashSet<Hook> hookSet = hooks.get(state.getFlag());
            if (hookSet != null) {
                for (Hook hook: hookSet) {
        	        enqueueDisconnect(new Pair<SignalState, Slot>(state, hook.slot));
                }
            }
        } else {
            // Outside dispatch the whole set goes at once; the flag stays active, so reconnecting
            // under the same state works.
            hooks.remove(state.getFlag());
        }
    }

    public synchronized void emit(Object payload) {
        // With reentrant set, an emit from inside a slot on the same thread dispatches immediately
        // rather than being dropped.
        if (reentrant || !dispatching) {
        	boolean nested = dispatching;
        	dispatching = true;

            Iterator<Map.Entry<SignalState.Flag, HashSet<Hook>>> e1 = this.hooks.entrySet().iterator();
            while (! this.aborted && e1.hasNext()) {
            	Map.Entry<SignalState.Flag, HashSet<Hook>> entry = e1.next();
            	Iterator<Hook> e2 = null;
            	// Skip states whose flag has been deactivated.
                if (entry.getKey().active) {
                	e2 = entry.getValue().iterator();
                } else {
                	continue;
                }	
                // Rechecked per hook so a reset made by a slot during delivery stops the remaining
                // hooks of that state.
                while (entry.getKey().active && !this.aborted && e2.hasNext()) {
                	Hook hook = e2.next();
                	Slot slot = hook.slot;
                	Delivery delivery = hook.delivery;
                	// Deliver envelope to the Hook's designated target.
                	Envelope envelope = new Envelope();
                	envelope.slot = slot;
                	envelope.payload = payload;
                    // Each hook gets its own Envelope; the payload object itself is shared between
                    // them.
                    delivery.deliver(this, envelope, this.blocking);
                }
            }
            // A nested emit leaves queued changes to the outermost emit.
            if (nested) {
                return;
            }
            // Cleared before applying queued changes, otherwise disconnect and connectWith would
            // just queue them again.
            this.dispatching = false;
            // Clears anything connected under the hub's own state after every emit.
            this.disconnectAll(this.state);
            // Queued disconnects apply in request order; after an abort, all hooks and queued
            // disconnects are discarded instead.
            if (!this.aborted) {
                while ((pendingDisconnects != null) && (!pendingDisconnects.isEmpty())) {
                    Pair<SignalState, Slot> pending = pendingDisconnects.remove(0);
                    this.disconnect(pending.getFirst(), pending.getSecond());
                }
            } else {
            	hooks.clear();
                if (pendingDisconnects != null) {
                    pendingDisconnects.clear();
                }
            }
            // Connects run after disconnects, so a slot disconnected and then reconnected during
            // one emit ends up connected.
            while ((pendingConnects != null) && (!pendingConnects.isEmpty())) {
            	Triple<SignalState, Slot, Delivery> pending = pendingConnects.remove(0);
                this.connectWith(pending.getFirst(), pending.getSecond(), pending.getThird());
            }
        }
    }

    private void enqueueDisconnect(Pair<SignalState, Slot> pending) {
        if (pendingDisconnects == null) {
            pendingDisconnects = new ArrayList<Pair<SignalState, Slot>>(3);
        }
        pendingDisconnects.add(pending);
    }

    private void enqueueConnect(Triple<SignalState, Slot, Delivery> pending) {
        if (pendingConnects == null) {
            pendingConnects = new ArrayList<Triple<SignalState, Slot, Delivery>>(3);
        }
        pendingConnects.add(pending);
    }
}
