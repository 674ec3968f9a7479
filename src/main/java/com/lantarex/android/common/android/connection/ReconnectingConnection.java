package com.lantarex.android.common.android.connection;

import android.content.Context;
import android.os.SystemClock;

import com.lantarex.android.common.environment.EnvironmentObserver;
import com.lantarex.android.common.net.ServerInfo;
import com.lantarex.android.session.events.ChatEvents;
import com.lantarex.android.session.events.FileEvents;
import com.lantarex.android.signal.EmptySignal;
import com.lantarex.android.signal.SignalContext;
import com.lantarex.android.signal.UnarySlot;
import com.lantarex.android.util.Logger;
import com.lantarex.android.util.SessionFactory;

/**
 * Connection that retries reconnect() on a background thread after an abnormal end.
 */
public abstract class ReconnectingConnection<AppEnvironment extends EnvironmentObserver>
extends ClientConnection<AppEnvironment>
{
	public final EmptySignal reconnectSignal = new EmptySignal();
	public final EmptySignal reconnectedSignal = new EmptySignal();
	public final EmptySignal disconnectSignal = new EmptySignal();
	protected ChatEvents chatEvents;
	protected FileEvents fileEvents;
	private Thread reconnectThread;
	
	public ReconnectingConnection(SessionFactory config, Context context, ServerInfo target)
	{
		super(config, context, target);
	}
	
	public ChatEvents getChatEvents(){return chatEvents;}
	
	@Override
	protected void initHandlers()
	{
		this.chatEvents = new ChatEvents(this.protocolHandler);
		this.fileEvents = new FileEvents(this.protocolHandler);
	}
	
	@Override
	protected void attachListeners(final SignalContext queue)
	{
		this.stateChanged.connect(this.shutdownQueue, new UnarySlot<Boolean>()
		{
			@Override
			public void invoke(Boolean arg)
			{
				// stateChanged carries the abnormal flag, so a normal end (false) never starts a
				// reconnect.
				if(!arg)
					return;
				
				if(!canReconnect())
				{
					Logger.debug("ReconnectThread","Unable to reconnect.");
					disconnectSignal.fire();
					serverEndSignal.fire();
					return;
				}
				// Only one reconnect thread runs at a time; an abnormal end while one is alive
				// starts no other.
				if(reconnectThread!=null && reconnectThread.isAlive())
					return;
				
				reconnectSignal.fire();
				reconnectThread = new Thread("ReconnectThread")
				{
					@Override
					public void run()
					{
						long t0 = System.currentTimeMillis();
						// Sleeps 3 s before each attempt and gives up 30 s after starting, so at
						// most about ten attempts. It stops early once canReconnect() turns false.
						while(canReconnect() && System.currentTimeMillis()-t0<30*1000)
						{
							SystemClock.sleep(3000);
							try
							{
								Logger.info("ReconnectThread","Attempting to reconnect.");
								reconnect();
								reconnectedSignal.fire();
								break;
							}
							catch(Exception e)
							{
								Logger.info(getName(), e);
								// Each failed attempt replaces the auth result, so callers see the
								// last failure's message.
								authResult = createAuthResult(e.getMessage());
							}
						}
						// If no attempt left a connected session, the end is reported as a
						// disconnect and a server end.
						if(!isConnected())
						{
							disconnectSignal.fire();
							serverEndSignal.fire();
						}
						reconnectThread = null;
					}
				};
				reconnectThread.start();
			}
		});
	}
	
	protected abstract boolean canReconnect();
	protected abstract void reconnect() throws Exception;
}
