package com.lantarex.android.scccommon.input;

import com.lantarex.android.session.events.FrameSink;
import com.lantarex.android.signal.SignalContext;

/**
 * Injects the representative's input into the device while started.
 */
public abstract class InputInjector {
	protected FrameSink source;
	protected boolean started;

	public void bind(FrameSink source, SignalContext context) {
		this.source = source;
	}

	public void start() {
		started = true;
	}

	public void stopInjector() {
		started = false;
	}
}
