package com.lantarex.android.common.net;

/**
 * Why a connection to the appliance failed. SERVER_MESSAGE has no text of its own: the
 * appliance's reason is the message.
 */
public enum ErrorCode
{
	HOST_NOT_FOUND("The support server could not be found."),
	UNKNOWN("The connection to the support server failed."),
	TIMED_OUT("The support server did not answer."),
	SSL_ERROR("The support server's certificate does not match its name."),
	NOT_AN_APPLIANCE("The server is not a support server."),
	SERVER_MESSAGE(null),
	OLD_APPLIANCE("The support server does not support this request.");

	private final String message;

	ErrorCode(String message)
	{
		this.message = message;
	}

	public boolean hasMessage()
	{
		return message != null;
	}

	public String getMessage()
	{
		return message;
	}
}
