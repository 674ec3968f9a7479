package com.lantarex.android.common.android.connection;

import android.content.Context;

import com.lantarex.android.protocol.EventRouter;
import com.lantarex.android.protocol.MessageLoop;
import com.lantarex.android.protocol.PingLoop;
import com.lantarex.android.protocol.StartMessage;
import com.lantarex.android.common.environment.EnvironmentObserver;
import com.lantarex.android.session.EnvironmentVariables;
import com.lantarex.android.session.Message;
import com.lantarex.android.common.net.ApplianceConnector;
import com.lantarex.android.common.net.ConnectionException;
import com.lantarex.android.common.net.FlaggedValue;
import com.lantarex.android.common.net.ServerInfo;
import com.lantarex.android.signal.EmptySignal;
import com.lantarex.android.signal.NullarySlot;
import com.lantarex.android.signal.SignalContext;
import com.lantarex.android.signal.SignalHub;
import com.lantarex.android.signal.UnarySignal;
import com.lantarex.android.signal.UnarySlot;
import com.lantarex.android.util.Logger;
import com.lantarex.android.util.SessionFactory;

import java.io.IOException;
import java.net.Socket;

/**
 * Base connection. It connects in the constructor, routes incoming messages through eventQueue and
 * reports endings through stateChanged and serverEndSignal.
 */
public abstract class ClientConnection<AppEnvironment extends EnvironmentObserver>
{
	public final UnarySignal<Boolean> stateChanged = new UnarySignal<Boolean>();
	public final EmptySignal serverEndSignal = new EmptySignal();
	protected final SignalContext eventQueue = new SignalContext();
	protected final SignalContext shutdownQueue = new SignalContext();/**<Notified separately from eventQueue so that when eventQueue is halted we still get our critical notifications.*/
	protected final EventRouter protocolHandler;
	protected final EnvironmentVariables protocol;

	protected Context context;
	protected ApplianceConnector.Connection session;
	protected SessionFactory config;
	protected AppEnvironment app;
	protected MessageLoop messageLoop;
	protected PingLoop pingLoop;
	protected FlaggedValue authResult;
	protected ServerInfo target;

	public ClientConnection(SessionFactory config, Context context, ServerInfo target)
	{
		this.context = context;
		this.config = config;
		this.protocolHandler = new EventRouter();
		this.protocol = new EnvironmentVariables(this.protocolHandler);
		// Called from this constructor, before subclass field initializers have run, so overrides
		// must not rely on subclass fields.
		this.initHandlers();
		
		try
		{
			this.connect(target);
		}
		catch(ConnectionFailure.ConnectionException e)
		{
			Logger.warn(this, e);
			// A failed connect does not throw; the failure is kept in authResult for
			// getAuthResult().
			this.authResult = this.createAuthResult(e.getMessage());
		}
	}

    public boolean isConnected()
    {
        // Socket.isConnected() stays true after a socket is closed, so this relies on cleanup()
        // clearing session.
        return this.session != null && this.session.socket.isConnected();
    }
	
	public ServerInfo getTarget(){return this.target;}
	public FlaggedValue getAuthResult(){return this.authResult;}
	public EnvironmentVariables getProtocol(){return this.protocol;}
	
	protected void openSocket(String host, int port, String codeSite, String startMethod) throws ConnectionFailure.ConnectionException
	{
		try
		{
			this.session = ApplianceConnector.connect(this.context, true, host, port, codeSite, startMethod);
		}
		catch(ConnectionException e)
		{
			throw new ConnectionFailure.ConnectionException(e);
		}
	}
	
	protected void connect(ServerInfo target) throws ConnectionFailure.ConnectionException
	{
		// Any live session is ended first, as a normal end.
		if(this.isConnected())
			this.onConnectionEnded(false);
		
		Logger.debug(this, "Connecting to "+target.host+":"+target.port+" with company "+target.name);
		this.openSocket(target.host, target.port, target.name, this.getPlatform());
		
		// Set only after the socket opens, so a failed open keeps the previous target.
		this.target = target;
		
		this.messageLoop = new MessageLoop(this.session.input);
		this.messageLoop.messageSignal.connect(this.eventQueue, new UnarySlot<Message>()
		{
			@Override
			public void invoke(Message message)
			{
				// Messages of an unrecognized type are dropped, not routed.
				if(message.getEndpoint()==null)
				{
					Logger.warn(this, "Dropping message due to unrecognized type.");
					return;
				}
				protocolHandler.route(message);
			}
		}, SignalHub.getDefaultDelivery());
		
		this.messageLoop.lostConnectionSignal.connect(this.eventQueue, new NullarySlot()
		{
			@Override
			public void invoke()
			{
				Logger.error("eventLostConnection", "Lost connection to appliance, cleaning up.");
				onConnectionEnded(true);
			}
		}, SignalHub.getDefaultDelivery());
		this.pingLoop = new PingLoop(this.session.output);
		// A null authResult marks "still authenticating"; onConnectionEnded picks its path from
		// that.
		this.authResult = null;
		
		this.onConnect(target);
	}

	public void disconnect(){this.onConnectionEnded(false);}
	
	/**
	 * Order matters: queued events are dropped first, then the loops stop, the socket closes, and
	 * protocol state is cleared last.
	 */
	protected final void cleanup()
	{
		Logger.debug(this, "Cleaning up.");
		
		this.eventQueue.reset();
		
		if(messageLoop!=null)
			messageLoop.close(true);
		if(pingLoop!=null)
			pingLoop.close(true);
		if(session!=null)
		{
			final Socket socket = session.socket;
			// The close runs on its own thread so the caller never blocks on the socket.
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						socket.close();
					}
					catch(IOException e)
					{
						Logger.warn(this, e);
					}
				}
			}.start();
			session = null;
		}
		
		this.protocol.clear();
		
		messageLoop = null;
		pingLoop = null;
	}
	
	protected final void wakeWaiters()
	{
		// Wakes one thread waiting on this object for the auth result.
		synchronized(this){notify();}
	}

	protected void startProtocol()
	{
		Logger.debug(this, "Starting protocol.");
		
		// The start message is connected on eventQueue before the message loop starts, so outgoing
		// messages have their writer before any incoming message is handled.
		this.protocolHandler.dispatcher.connect(this.eventQueue, new StartMessage(this.pingLoop), SignalHub.getDefaultDelivery());
		this.messageLoop.start();
		this.pingLoop.start();
		this.app = this.createApp(this.protocol, this.eventQueue);
		
		try
		{
			this.protocolHandler.start(this.protocol);
		}
		catch(IOException e)
		{
			Logger.error(this, "Ignoring exception thrown during start protocol: "+e.getMessage());
		}
	}
	
	/**
	 * A rejected result tears the connection down; an accepted one attaches listeners. Either way,
	 * waiting threads are woken.
	 */
	protected final void onAuthenticated(FlaggedValue result)
	{
		authResult = result;
		if(authResult.flag==false)
		{
			cleanup();
			this.onFinished();
		}
		else
		{
			this.onLoggedIn();
			
			this.attachListeners(this.eventQueue);
		}
		
		wakeWaiters();
	}

	/**
	 * Before authentication this only records a failure and wakes waiters. After it, the
	 * connection is cleaned up and stateChanged fires with the abnormal flag. On a normal end,
	 * shutdownQueue is also reset before serverEndSignal fires.
	 */
	public void onConnectionEnded(boolean abnormal)
	{
		
		Logger.debug(this, "Connection "+(abnormal?"lost.":"ended."));
		if(authResult==null)
		{
			authResult = new FlaggedValue(false, "Connection ended while authenticating.");
			wakeWaiters();
		}
		else
		{
			authResult = new FlaggedValue(false, "Connection ended after authenticating.");
			cleanup();
			this.onFinished();
			this.stateChanged.fire(abnormal);
			if(!abnormal)
			{
				Logger.debug(this, "Ending server.");
				
				this.shutdownQueue.reset();
				this.serverEndSignal.fire();
			}
		}
	}
	
	protected abstract FlaggedValue createAuthResult(String message);
	protected abstract AppEnvironment createApp(EnvironmentVariables environment, SignalContext context);
	protected abstract void attachListeners(SignalContext eventQueue);
	protected abstract void onConnect(ServerInfo target) throws ConnectionFailure.ConnectionException;
	protected abstract void initHandlers();
	protected abstract String getPlatform();
	protected abstract void onLoggedIn();
	protected abstract void onFinished();
	
}
