/*
 * Exception carrying an ErrorCode; getMessage prefers the code's own message and otherwise falls
 * back to the constructor text, which is null when built from an ErrorCode.
 */
package com.lantarex.android.common.net;

public class ConnectionException extends Exception
{
	private ErrorCode errorCode;


	public ConnectionException(ErrorCode errorCode)
	{
		this.errorCode = errorCode;
	}

	@Override
	public String getMessage()
	{
		if(this.errorCode.hasMessage())
			return this.errorCode.getMessage();
		return super.getMessage();
	}

	public ConnectionException(String errorMessage)
	{
		super(errorMessage);
		errorCode = ErrorCode.SERVER_MESSAGE;
	}
}
