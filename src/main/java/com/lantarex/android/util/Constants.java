package com.lantarex.android.util;

public final class Constants {
	/** The source named on chat messages the SDK sends. */
	public static final String SDK_CHAT_SOURCE = "sdk";

	private Constants() {
	}
}
