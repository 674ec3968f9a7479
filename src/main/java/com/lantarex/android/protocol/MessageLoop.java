package com.lantarex.android.protocol;

import com.lantarex.android.session.Message;
import com.lantarex.android.signal.EmptySignal;
import com.lantarex.android.signal.UnarySignal;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the appliance's messages on its own thread and fires each one; a read failure before close
 * fires lostConnectionSignal.
 */
public class MessageLoop implements Runnable {
	public final UnarySignal<Message> messageSignal = new UnarySignal<Message>();
	public final EmptySignal lostConnectionSignal = new EmptySignal();
	private final DataInputStream input;
	private Thread thread;
	private volatile boolean closed;

	public MessageLoop(InputStream input) {
		this.input = new DataInputStream(input);
	}

	public void start() {
		thread = new Thread(this, "MessageLoop");
		thread.start();
	}

	@Override
	public void run() {
		try {
			while (!closed) {
				messageSignal.fire(Message.read(input));
			}
		} catch (IOException e) {
			if (!closed) {
				lostConnectionSignal.fire();
			}
		}
	}

	public void close(boolean interrupt) {
		closed = true;
		if (interrupt && thread != null) {
			thread.interrupt();
		}
	}
}
