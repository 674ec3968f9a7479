package com.lantarex.android.signal;

/**
 * Class expected to provide type-mapping services in order to receive typed payload-objects.
 */
public interface Slot {
	/**
	 * Signature adopted by observers (receivers).
	 *
	 * @param sender  the dispatching signal / emitter
	 * @param payload the information emitted
	 */
    public void handle(SignalHub sender, Object payload);
}
