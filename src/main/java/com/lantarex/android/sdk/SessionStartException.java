package com.lantarex.android.sdk;

/**
 * Checked exception declared by the LantarexSession start methods.
 */
public class SessionStartException extends Exception {
	public SessionStartException() {
	}


	public SessionStartException(String message) {
		super(message);
	}


	public SessionStartException(Throwable cause) {
		super(cause);
	}


	public SessionStartException(String message, Throwable cause) {
		super(message, cause);
	}
}
