package com.lantarex.android.protocol;

import com.lantarex.android.session.Message;
import com.lantarex.android.signal.UnarySlot;
import com.lantarex.android.util.Logger;

import java.io.IOException;

/**
 * Connected to a started protocol's dispatcher: writes each outgoing message through the ping
 * loop of the current socket.
 */
public class StartMessage extends UnarySlot<Message> {
	private final PingLoop pingLoop;

	public StartMessage(PingLoop pingLoop) {
		this.pingLoop = pingLoop;
	}

	@Override
	public void invoke(Message message) {
		try {
			pingLoop.send(message);
		} catch (IOException e) {
			Logger.warn(this, e);
		}
	}
}
