package com.lantarex.android.signal;

public class SignalContext {
	private SignalState state = new SignalState();

	// Protect this from the consumer so they don't change the instance.
    SignalState getState() {
    	return state;
    }
    
	/***
	 * Use this to disconnect all the current signals within the existing signal context. A new state will be
	 * used for later connections.
	 */
    public void reset() {
    	// Deactivates the current flag, so existing connections stop receiving events; this state
    	// object is kept.
    	state.reset();
    }
}
