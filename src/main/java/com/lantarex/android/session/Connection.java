package com.lantarex.android.session;

import com.lantarex.android.session.InputButtons.Endpoint;
import com.lantarex.android.signal.UnarySignal;
import com.lantarex.android.wire.CompactInput;
import com.lantarex.android.wire.CompactOutput;

import java.io.IOException;

/**
 * The message side of a session: incoming messages go to the observers, outgoing ones are fired
 * on dispatcher for the slot that writes them to the socket.
 */
public class Connection {
	public final UnarySignal<Message> dispatcher = new UnarySignal<Message>();
	private final ObserverGroup observers = new ObserverGroup();

	public void addObserver(MessageObserver observer) {
		observers.add(observer);
	}

	protected void notifyObservers(Message message) {
		observers.handleMessage(message);
	}

	public void send(Message message) {
		dispatcher.fire(message);
	}

	/**
	 * Answers the request with the given id.
	 */
	public void sendBytes(int requestId, byte[] data) throws IOException {
		send(new Message(Endpoint.thinReply, requestId, data));
	}

	public void sendInt(int requestId, int value) throws IOException {
		CompactOutput output = new CompactOutput();
		output.writeInt(value);
		sendBytes(requestId, output.toByteArray());
	}

	public byte[] readBytes(CompactInput input) throws IOException {
		return input.readBytes();
	}

	public String readString(CompactInput input) throws IOException {
		return input.readString();
	}
}
