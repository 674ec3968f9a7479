package com.lantarex.android.sdk;

import android.app.Application;

import com.lantarex.android.sdk.session.SessionFactory;

/**
 * Singleton class for holding the current session object.  Any mechanism will still need to  handle persistence 
 * of the session object if the need arises.
 */
public class LantarexSessionSingleton {

	/**
	 * A single factory for the whole process; getLantarexSession reads the session from the same
	 * factory that createLantarexSession starts it on.
	 */
	private static final SessionFactory sessionManager = new SessionFactory();


	/**
	 * Starts the process for creating a session given the specified parameters and registers the specified delegate.
	 *
	 * @param application The application.
	 * @param accountName The account name to start the session under.
	 * @param host The hostname of the appliance to connect to.
	 * @param port The port of the appliance to connect to.
	 * @param delegate Delegate to receive callbacks for session events.
	 * @return The session.
	 */
	public static LantarexSession createLantarexSession(Application application, String accountName, String host, int port, LantarexSessionDelegate delegate) {

		return sessionManager.startSession(application, accountName, host, port, delegate);
	}


	/**
	 * @return The current session.
	 */
	public static LantarexSession getLantarexSession() {
		return sessionManager.getSession();
	}

	/**
	 * @return a string representation of the current SDK version
	 */
	public static String getSDKVersion() {
		// A fixed string returned as is, not read from build metadata.
		return "2.2.12-eca90817";
	}

}
