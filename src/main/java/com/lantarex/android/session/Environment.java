package com.lantarex.android.session;

import com.lantarex.android.session.InputButtons.Endpoint;
import com.lantarex.android.session.InputButtons.EnvKey;
import com.lantarex.android.signal.BinarySignal;
import com.lantarex.android.util.ByteArray;
import com.lantarex.android.util.ByteConstants;
import com.lantarex.android.util.Logger;
import com.lantarex.android.wire.CompactInput;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;

/**
 * The environment values of a session. Values the appliance sends are stored and reported through
 * environmentChanged. An environment message holds a var int count, then each key's name and
 * value as strings.
 */
public class Environment extends MessageObserver {
	protected final Connection connection;
	protected final EnumMap<EnvKey, String> values = new EnumMap<EnvKey, String>(EnvKey.class);

	public final BinarySignal<EnumSet<EnvKey>, ByteArray> environmentChanged = new BinarySignal<EnumSet<EnvKey>, ByteArray>();

	public Environment(Connection connection) {
		this.connection = connection;
	}

	/**
	 * @return the value of key, or defaultValue when it has none
	 */
	public synchronized String lookup(EnvKey key, String defaultValue, ByteArray source) {
		String value = values.get(key);
		return value != null ? value : defaultValue;
	}

	@Override
	public void handleMessage(Message message) {
		if (message.isConsumed() || message.getEndpoint() != Endpoint.thinEnvironment) {
			return;
		}
		message.setConsumed(true);
		EnumSet<EnvKey> changed = EnumSet.noneOf(EnvKey.class);
		try {
			CompactInput input = new CompactInput(message.getPayload());
			for (int count = input.readVarInt(); count > 0; count--) {
				String name = input.readString();
				String value = input.readString();
				try {
					EnvKey key = EnvKey.valueOf(name);
					synchronized (this) {
						values.put(key, value);
					}
					changed.add(key);
				} catch (IllegalArgumentException e) {
					Logger.debug(this, "Ignoring unknown environment key " + name);
				}
			}
		} catch (IOException e) {
			Logger.warn(this, e);
		}
		if (!changed.isEmpty()) {
			environmentChanged.fire(changed, ByteConstants.EMPTY);
		}
	}
}
