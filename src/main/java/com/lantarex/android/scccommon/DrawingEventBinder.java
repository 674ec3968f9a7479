package com.lantarex.android.scccommon;

import com.lantarex.android.session.events.EventChannels;
import com.lantarex.android.signal.SignalContext;

/**
 * Binds the drawing (annotation) side of a session to the session's event channels.
 */
public class DrawingEventBinder {
	private EventChannels events;

	public void bindToEvents(EventChannels events, SignalContext context) {
		this.events = events;
	}
}
