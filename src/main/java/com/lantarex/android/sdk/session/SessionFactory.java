package com.lantarex.android.sdk.session;

import android.app.Application;

import com.lantarex.android.sdk.LantarexSession;
import com.lantarex.android.sdk.LantarexSessionDelegate;

/**
 * Creates and keeps a Lantarex session. Only the most recently created session is kept; creating
 * a new one replaces the previous one.
 */
public class SessionFactory
{
    /**
     * Null until startSession is first called.
     */
    private ThinSession session;

    /**
     * Creates a Lantarex thin client session.
     *
     * @param app application the session runs in
     * @param accountName account name
     * @param host Lantarex site address
     * @param port network port used with the host
     * @param delegate specifies where lantarex callbacks should be routed.
     * @return session object that can be used to send messages
     */
    public LantarexSession startSession(Application app, String accountName,
                                      String host, int port, LantarexSessionDelegate delegate)
    {
        SdkSystemInfo interceptor = new SdkSystemInfo(app, delegate);
        SdkDeviceSettings settings = new SdkDeviceSettings(delegate);
        // The previous session is overwritten, not ended; its own endSession is not called here.
        session = new ThinSession(app, accountName, host, port, delegate, interceptor, settings);
        return session;
    }

    /**
     * Retrieves the current existing session if there is one.
     *
     * @return session if it exists
     */
    public LantarexSession getSession() {
        // Returns null before any startSession call.
        return session;
    }
}
