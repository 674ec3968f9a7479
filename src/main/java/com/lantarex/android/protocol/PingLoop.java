package com.lantarex.android.protocol;

import com.lantarex.android.session.InputButtons.Endpoint;
import com.lantarex.android.session.Message;
import com.lantarex.android.util.ByteConstants;
import com.lantarex.android.util.Logger;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Owns the output stream to the appliance: writes the messages it is given and, once started, a
 * ping every PING_INTERVAL_MS so the appliance sees the client alive.
 */
public class PingLoop implements Runnable {
	private static final long PING_INTERVAL_MS = 30000;
	private final DataOutputStream output;
	private Thread thread;
	private volatile boolean closed;

	public PingLoop(OutputStream output) {
		this.output = new DataOutputStream(output);
	}

	public void start() {
		thread = new Thread(this, "PingLoop");
		thread.start();
	}

	public void send(Message message) throws IOException {
		synchronized (output) {
			message.write(output);
		}
	}

	@Override
	public void run() {
		try {
			while (!closed) {
				Thread.sleep(PING_INTERVAL_MS);
				send(new Message(Endpoint.thinPing, 0, ByteConstants.EMPTY_BYTES));
			}
		} catch (InterruptedException e) {
			// closed
		} catch (IOException e) {
			Logger.debug(this, e);
		}
	}

	public void close(boolean interrupt) {
		closed = true;
		if (interrupt && thread != null) {
			thread.interrupt();
		}
	}
}
