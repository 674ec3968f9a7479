/*
 * Implements every LantarexSessionDelegate callback as a no-op, so a subclass overrides only the
 * events it needs. The two getters return null, meaning no special action handlers and no
 * additional system-information categories unless a subclass supplies them.
 */
package com.lantarex.android.sdk;

import android.content.Intent;

import com.lantarex.android.scccommon.SpecialActionHandler;
import com.lantarex.android.scccommon.sysinfo.SysInfoCategories;

import java.util.List;

public abstract class AbstractLantarexSessionDelegate implements LantarexSessionDelegate {

	@Override
	public void sessionDidConnect() {
	}


	@Override
	public void repDidConnect() {
	}


	@Override
	public void sessionDidDisconnect() {
	}


	@Override
	public void repDidDisconnect() {
	}


	@Override
	public void showPrompt(String promptTitle, List<String> buttons, int timeout, PromptSelection chosenSelection) {
	}


	@Override
	public void annotationsStarted() {
	}


	@Override
	public void annotationsEnded() {
	}


	@Override
	public void didReceiveUrlPush(String url) {
	}


	@Override
	public void didReceiveChatMessage(String message) {
	}


	@Override
	public List<SpecialActionHandler> getSpecialActionHandlers() {
		// Null here means no handlers, so code calling this getter has to check for null before
		// iterating.
		return null;
	}


	@Override
	public SysInfoCategories getAdditionalSysInfoCategories() {
		return null;
	}


	@Override
	public void storagePermissionRequested(Intent intent) {
	}
}
