package com.lantarex.android.util;

public final class Preconditions {
	private Preconditions() {
	}

	/**
	 * Throws NullPointerException if any of the references is null.
	 */
	public static void checkNotNull(Object... references) {
		for (Object reference : references) {
			if (reference == null) {
				throw new NullPointerException();
			}
		}
	}
}
