/*
 * Opens a TLS connection to an appliance and performs a line-based greeting before handing the
 * socket back. connect picks a socket factory from verifySsl, resolves the address, connects, and
 * checks the host name against the session. It then writes a request line, a version tag and two
 * newline-ended names, and reads one reply line. Failures after the socket is created close it
 * before a ConnectionException carrying an ErrorCode is thrown. On success the caller owns the
 * returned Connection and must close it.
 */
package com.lantarex.android.common.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import com.lantarex.android.util.Logger;

public class ApplianceConnector
{
	private static final String TAG = "c";

	private ApplianceConnector() {}

	/**
	 * Close failures are only logged, so the error paths in connect can go on to throw their own
	 * ConnectionException.
	 */
	private static void closeQuietly(Socket socket)
	{
		try
		{
			socket.close();
		}
		catch(IOException e)
		{
			Logger.warn(TAG, e);
		}
	}

	/**
	 * Holds the socket and the data streams wrapped around it; connect returns it only after the
	 * reply check passes.
	 */
	public static class Connection
	{
		public Socket socket;
		public DataOutputStream output;
		public DataInputStream input;
	}

	@SuppressLint("SSLCertificateSocketFactoryGetInsecure")
	public static Connection connect(Context context, boolean verifySsl, String host, int port, String companyName, String groupName) throws ConnectionException
	{
		SSLSession session;
		InetSocketAddress address;
		SSLCertificateSocketFactory sslFactory;
		SSLSocket sslSocket;
		ByteArrayOutputStream stream;
		byte[] buffer = new byte[1], okMessage;

		Logger.debug(TAG, "Opening SSL socket to appliance.");
		Connection connection = new Connection();

		// Both factories take a 5000 ms handshake timeout and a session cache built on the given
		// context.
		if(!verifySsl)
		{
			Logger.warn(TAG, "SSL Validation is turned OFF.");
			sslFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getInsecure(5000, new SSLSessionCache(context));
		}
		else
		{
			Logger.info(TAG, "SSL Validation is turned ON.");
			sslFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(5000, new SSLSessionCache(context));
		}

		address = new InetSocketAddress(host, port);
		// An unresolved address means the name lookup failed, and this is reported before any
		// socket is made.
		if(address.isUnresolved())
		{
			throw new ConnectionException(ErrorCode.HOST_NOT_FOUND);
		}

		try
		{
			sslSocket = (SSLSocket) sslFactory.createSocket();
		}
		catch(IOException e)
		{
			Logger.warn(TAG, e);
			throw new ConnectionException(ErrorCode.UNKNOWN);
		}
		// Enables every protocol the socket supports, not just its default enabled set.
		String[] protocols = sslSocket.getSupportedProtocols();
		sslSocket.setEnabledProtocols(protocols);

		try
		{
			// 3000 is the connect timeout in milliseconds; a timeout and a refused connection both
			// end up as TIMED_OUT.
			sslSocket.connect(address, 3000);
			if(!sslSocket.isConnected())
				throw new IOException("Connection failed.");
		}
		catch (IOException e)
		{
			Logger.warn(TAG, e);
			closeQuietly(sslSocket);
			throw new ConnectionException(ErrorCode.TIMED_OUT);
		}

		session = sslSocket.getSession();

		// getSession completes the TLS handshake if needed, and the host name is then checked with
		// the platform default verifier whatever verifySsl says.
		if(!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session))
		{
			closeQuietly(sslSocket);
			throw new ConnectionException(ErrorCode.SSL_ERROR);
		}

		connection.socket = sslSocket;

		try
		{
			connection.input = new DataInputStream(connection.socket.getInputStream());
			connection.output = new DataOutputStream(connection.socket.getOutputStream());

			// The request is a bare GET with an empty header block, followed at once by the "NS01"
			// tag and the two newline-ended names; flush sends it all before the reply is awaited.
			String HEADER = "GET /ns HTTP/1.1\r\n\r\n";
			connection.output.write(HEADER.getBytes());
			connection.output.write("NS01".getBytes());
			String name_line = companyName + "\n";
			String return_line = groupName + "\n";
			connection.output.write(name_line.getBytes());
			connection.output.write(return_line.getBytes());
			connection.output.flush();

			stream = new ByteArrayOutputStream();

			// Read the reply line up to the first newline.
			while(connection.input.read(buffer) > 0)
			{
				if(buffer[0] == '\n')
				{
					break;
				}
				stream.write(buffer);
			}

			okMessage = stream.toByteArray();
		}
		catch (IOException e)
		{
			Logger.warn(TAG, e);
			closeQuietly(sslSocket);
			throw new ConnectionException(ErrorCode.UNKNOWN);
		}

		// The appliance answers with a line starting with "0 ".
		if(okMessage.length <= 1
				|| okMessage[0] != 48
				|| okMessage[1] != 32)
		{
			Logger.error(TAG, "Failed handshake.");
			closeQuietly(sslSocket);
			throw new ConnectionException(ErrorCode.NOT_AN_APPLIANCE);
		}

		Logger.info(TAG, "Successful handshake.");
		return connection;
	}
}
