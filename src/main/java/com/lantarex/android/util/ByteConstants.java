package com.lantarex.android.util;

import java.util.Arrays;

/**
 * Shared byte values and helpers for byte arrays.
 */
public final class ByteConstants {
	public static final byte[] EMPTY_BYTES = new byte[0];
	/** Used when a string cannot be encoded. */
	public static final byte[] DEFAULT_BYTES = EMPTY_BYTES;
	/** An empty id, e.g. a session id a message leaves out. */
	public static final ByteArray EMPTY = new ByteArray(EMPTY_BYTES);
	/** The id of the single default conference and container. */
	public static final ByteArray DEFAULT_ID = EMPTY;

	private ByteConstants() {
	}

	/**
	 * The bytes from index from to index to, both included.
	 */
	public static byte[] slice(byte[] bytes, int from, int to) {
		return Arrays.copyOfRange(bytes, from, to + 1);
	}

	/**
	 * The bytes from index from to index to, both included.
	 */
	public static byte[] trim(byte[] bytes, int from, int to) {
		return slice(bytes, from, to);
	}
}
