package com.lantarex.android.sdk;

import android.content.Intent;

import com.lantarex.android.scccommon.SpecialActionHandler;
import com.lantarex.android.scccommon.sysinfo.SysInfoCategories;

import java.util.List;

/**
 * Callbacks from a session to the app. AbstractLantarexSessionDelegate gives empty defaults and
 * returns null from both getters, so callers of those getters must accept null.
 */
public interface LantarexSessionDelegate {

	/**
	 * Called when the session begins for the first time.
	 */
	void sessionDidConnect();


	/**
	 * Called when the rep connects.
	 */
	void repDidConnect();


	/**
	 * Called when the session disconnects from the rep but the session continues to run.
	 */
	void repDidDisconnect();


	/**
	 * Called when the session completes.
	 */
	void sessionDidDisconnect();


	/**
	 * Called when a prompt with the given choices is to be shown to the user.
	 */
	void showPrompt(String promptTitle, List<String> buttons, int timeout, PromptSelection chosenSelection);


	/**
	 * Called when the rep begins an annotation session.
	 */
	void annotationsStarted();


	/**
	 * Called when the rep ends an annotation session.
	 */
	void annotationsEnded();


	/**
	 * Called when the rep pushes a URL to the customer.
	 * @param url The URL to open in a browser.
	 */
	void didReceiveUrlPush(String url);


	/**
	 * Called when the rep sends a chat message.
	 */
	void didReceiveChatMessage(String message);


	/**
	 * Returns a list of special action handlers.
	 *
	 * @return a list of implementations of {@link SpecialActionHandler}.
	 */
    List<SpecialActionHandler> getSpecialActionHandlers();


	/**
	 * Returns a list of custom system information categories to display in the SysInfo UI.
	 *
	 * @return Instance of {@link SysInfoCategories} to integrate sub-categories into the SysInfo UI.
	 */
	SysInfoCategories getAdditionalSysInfoCategories();


	/**
	 * Called when a rep is requesting access to file storage.
	 */
	void storagePermissionRequested(Intent intent);

}
