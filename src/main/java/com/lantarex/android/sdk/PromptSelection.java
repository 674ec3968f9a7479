package com.lantarex.android.sdk;

/**
 * Answers a prompt shown through {@link LantarexSessionDelegate#showPrompt}.
 */
public interface PromptSelection {
	/**
	 * @param index the index of the chosen button
	 */
	void buttonSelected(int index);
}
