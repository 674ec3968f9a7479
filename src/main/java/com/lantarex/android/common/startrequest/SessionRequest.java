package com.lantarex.android.common.startrequest;

import android.content.Context;

import com.lantarex.android.common.net.ApplianceConnector;
import com.lantarex.android.common.net.ConnectionException;
import com.lantarex.android.common.net.ErrorCode;
import com.lantarex.android.util.DeviceInfo;
import com.lantarex.android.util.Logger;
import com.lantarex.android.util.SortedStringMap;
import com.lantarex.android.util.StringMapCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Base for start requests: builds one serialized parameter line, sends it over a new appliance
 * connection and returns the "gskey" from the reply.
 */
public abstract class SessionRequest
{
	private Context context;
	private String host;
	private int port;
	private String codeSite;
	private String platform;
	
	protected SessionRequest(
			Context context, 
			String host,
			int port,
			String codeSite,
			String platform
	)
	{
		this.context = context;
		this.host = host;
		this.port = port;
		this.codeSite = codeSite;
		this.platform = platform;
	}
	
	private ApplianceConnector.Connection openSocket() throws ConnectionException
	{
		Logger.debug(this, "Creating socket to host");
		return ApplianceConnector.connect(context, true, host, port, codeSite, "ingredi general create gateway session");
	}
	
	/**
	 * The reply is two newline-terminated lines: a status line, then a serialized map. A status
	 * starting with "0" is success; any other status throws with the map's "reason".
	 */
	protected final String readReply(ApplianceConnector.Connection connection, String queryString) throws ConnectionException
	{
		try
		{
			connection.output.write((queryString+"\n").getBytes());
			connection.output.flush();
			
			ByteArrayOutputStream statusLine = new ByteArrayOutputStream();
			byte[] temp = new byte[1];
			// Reads one byte at a time so nothing past the newline is consumed; end of stream also
			// ends the line.
			while(connection.input.read(temp)>0 && temp[0]!='\n'){statusLine.write(temp);}
			
			String status = statusLine.toString();
			
			ByteArrayOutputStream responseLine = new ByteArrayOutputStream();
			temp = new byte[1];
			while(connection.input.read(temp)>0 && temp[0]!='\n'){responseLine.write(temp);}
			
			SortedStringMap response = StringMapCodec.parse(responseLine.toString());
			if(!status.startsWith("0"))
				throw new ConnectionException(response.get("reason"));
			
			return response.get("gskey");
		}
		catch(IOException e)
		{
			// Any I/O failure while sending or reading is reported as OLD_APPLIANCE.
			throw new ConnectionException(ErrorCode.OLD_APPLIANCE);
		}
	}
	
	public String request() throws ConnectionException
	{
		SortedStringMap params = new SortedStringMap();
		params.put("start_method", this.startMethod());
		params.put("platform", this.platform);
		params.put("version", "1");
		params.put("site_address", this.host);
		params.put("locale_code", DeviceInfo.getLocaleName());
		
		// Common fields go in first; the subclass then adds its own before the whole map is
		// serialized into one line.
		this.addParams(params);
		String queryString = StringMapCodec.serialize(params);
		
		ApplianceConnector.Connection connection = this.openSocket();
		
		String key;
		try
		{
			key = this.readReply(connection, queryString);
		}
		finally
		{
			try
			{
				connection.output.close();
				connection.input.close();
			}
			catch(IOException e)
			{
				Logger.debug(this, "Failed to close socket to host");
			}
		}
		
		return key;
	}
	
	protected abstract String startMethod();
	protected abstract void addParams(SortedStringMap params);
}
