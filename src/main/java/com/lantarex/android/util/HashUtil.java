package com.lantarex.android.util;

import java.util.Arrays;

public final class HashUtil {
	private HashUtil() {
	}

	/**
	 * Combines a seed with the hash codes of the values.
	 */
	public static int hash(int seed, Object[] values) {
		return 31 * seed + Arrays.hashCode(values);
	}
}
