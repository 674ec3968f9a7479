package com.lantarex.android.protocol.reading;

import com.lantarex.android.session.Connection;
import com.lantarex.android.util2.Box;
import com.lantarex.android.wire.CompactInput;

import java.io.IOException;

public class ValueReaders {

	/**
	 * Reads one field of a message body into value.
	 */
	public interface ValueReader<T> {
		/**
		 * @return false if the field could not be read
		 */
		boolean read(CompactInput input, Connection connection, Box<T> value) throws IOException;

		/**
		 * Describes a value for the log; value may be unset (null).
		 */
		String describe(T value);
	}
}
