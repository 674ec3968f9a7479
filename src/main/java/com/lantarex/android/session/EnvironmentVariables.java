package com.lantarex.android.session;

import com.lantarex.android.session.InputButtons.Endpoint;
import com.lantarex.android.session.InputButtons.EnvKey;
import com.lantarex.android.util.Logger;
import com.lantarex.android.wire.CompactOutput;

import java.io.IOException;
import java.util.Collection;
import java.util.EnumSet;

/**
 * The environment the client claims: values are put, then published to the appliance.
 */
public class EnvironmentVariables extends Environment {

	public EnvironmentVariables(Connection connection) {
		super(connection);
	}

	/**
	 * Stores the value; with publishNow it is sent at once, otherwise with the next publish.
	 */
	public void put(EnvKey key, String value, boolean publishNow) {
		synchronized (this) {
			values.put(key, value);
		}
		if (publishNow) {
			send(EnumSet.of(key));
		}
	}

	/**
	 * Stores the value and sends it at once.
	 */
	public void update(EnvKey key, String value) {
		put(key, value, true);
	}

	/**
	 * Sends every value.
	 */
	public void publish() {
		send(values.keySet());
	}

	public synchronized void clear() {
		values.clear();
	}

	private void send(Collection<EnvKey> keys) {
		CompactOutput output = new CompactOutput();
		try {
			synchronized (this) {
				output.writeVarInt(keys.size());
				for (EnvKey key : keys) {
					output.writeString(key.name());
					output.writeString(values.get(key));
				}
			}
			connection.send(new Message(Endpoint.thinEnvironment, 0, output.toByteArray()));
		} catch (IOException e) {
			Logger.warn(this, e);
		}
	}
}
