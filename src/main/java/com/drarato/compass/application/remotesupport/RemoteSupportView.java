/*
 * Extends the remote support callbacks with session end, SDK prompts that carry options and a
 * timeout, and incoming chat messages.
 */
package com.drarato.compass.application.remotesupport;

import com.lantarex.android.sdk.PromptSelection;

import java.util.List;

public interface RemoteSupportView extends RemoteSupportCallbacks {
    void onSessionEnded();

    void showPrompt(String promptText, List<String> options, int timeout, PromptSelection selection);

    void showChatMessage(String message);
}
