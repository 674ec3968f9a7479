/*
 * Immutable holder for a server's host, port and name.
 */
package com.lantarex.android.common.net;

public class ServerInfo
{
	public final String host;
	public final int port;
	public final String name;

	public ServerInfo(String host, int port, String name)
	{
		this.host = host;
		this.port = port;
		this.name = name;
	}
}
