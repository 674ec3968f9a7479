package com.lantarex.android.session;

import com.lantarex.android.session.InputButtons.Endpoint;
import com.lantarex.android.wire.CompactInput;
import com.lantarex.android.wire.CompactOutput;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One message of the thin protocol. On the wire a message is an int length followed by that many
 * bytes: the endpoint id and the request id as var ints, then the payload.
 */
public class Message {
	private final int type;
	private final int requestId;
	private final byte[] payload;
	private boolean consumed;

	public Message(int type, int requestId, byte[] payload) {
		this.type = type;
		this.requestId = requestId;
		this.payload = payload;
	}

	public Message(Endpoint endpoint, int requestId, byte[] payload) {
		this(endpoint.getId(), requestId, payload);
	}

	/**
	 * @return the endpoint, or null when the type is not a known endpoint
	 */
	public Endpoint getEndpoint() {
		return Endpoint.fromId(type);
	}

	public int getRequestId() {
		return requestId;
	}

	public byte[] getPayload() {
		return payload;
	}

	public boolean isConsumed() {
		return consumed;
	}

	public void setConsumed(boolean consumed) {
		this.consumed = consumed;
	}

	public void write(DataOutputStream output) throws IOException {
		CompactOutput body = new CompactOutput();
		body.writeVarInt(type);
		body.writeVarInt(requestId);
		body.write(payload);
		byte[] bytes = body.toByteArray();
		output.writeInt(bytes.length);
		output.write(bytes);
		output.flush();
	}

	public static Message read(DataInputStream input) throws IOException {
		byte[] bytes = new byte[input.readInt()];
		input.readFully(bytes);
		CompactInput body = new CompactInput(bytes);
		int type = body.readVarInt();
		int requestId = body.readVarInt();
		byte[] payload = new byte[body.available()];
		body.readFully(payload);
		return new Message(type, requestId, payload);
	}
}
