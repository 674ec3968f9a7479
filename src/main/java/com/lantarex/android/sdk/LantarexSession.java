package com.lantarex.android.sdk;

import android.app.Activity;
import android.content.Intent;

import java.io.IOException;

/**
 * Represents a particular, active session.  Instances of this class are necessary for 
 * interacting with a session and an interface for retrieving details about or applying changes to 
 * an active session.  The interface will generally conform to the following:
 * 
 * 1. Interactions initiated by an external source, such as the click of a button on the client UI,
 * will be methods on this interface (such as {@link #endSession()}).
 * 2. Triggers from within the session will be methods on the {@link LantarexSessionDelegate}
 * instance (such as {@link LantarexSessionDelegate#sessionDidDisconnect()}).
 */
public interface LantarexSession {

	/**
	 * @return true if the session is still in communication with the servers or false if it is
	 * disconnected.
	 */
	boolean isSessionConnected();

	/**
	 * @return true if the representative is actively in the session or false if not.
	 */
	boolean isRepInSession();

	/**
	 * Attempts to send a chat message.
	 */
	void sendChat(String message);

	void endSession();

    /**
     * Both start methods return a LantarexSession and declare SessionStartException and IOException
     * for a failed start.
     */
    LantarexSession startWithIssueId(String pin) throws SessionStartException, IOException;
    LantarexSession startWithSessionKey(String sessionKey) throws SessionStartException, IOException;

	/**
	 * Tells the session which Activity is currently running.
	 */
	void setRunningActivity(Activity currentlyRunningActivity);

	/**
	 * The camera methods declare a plain Exception, so callers must handle any failure.
	 */
	void startCamera(LantarexInsightView previewView, int cameraMode) throws Exception;
	void swapCamera(int cameraMode) throws Exception;
	void stopCamera();
	boolean enableTorch(boolean newValue);

	void promptScraperPermission(Activity activity, int requestCode);
	void grantScraperPermission(int requestCode, Intent mediaProjectionData);
	void grantStoragePermission(Intent extras);
}
