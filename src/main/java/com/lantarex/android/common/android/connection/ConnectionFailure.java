package com.lantarex.android.common.android.connection;

public abstract class ConnectionFailure<ClientServer extends ClientConnection>
{
	/**
	 * Wraps another exception and keeps its message as this exception's message.
	 */
	public static class ConnectionException extends Exception
	{
		public ConnectionException(Throwable t)
		{
			super(t.getMessage(), t);
		}
	}
	
}
