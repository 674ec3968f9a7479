package com.lantarex.android.scccommon;

/**
 * Pairs an action's id, display name and optional prompt with the code that runs it; only the
 * runnable stays local.
 */
public class SpecialActionHandler {
	private String id;
	private String displayName;
	private String prompt;
	private Runnable runnable;

	/**
	 * Builds a handler with no prompt.
	 */
	public SpecialActionHandler(String id, String displayName, Runnable runnable) {
		this(id, displayName, null, runnable);
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getId() {
		return id;
	}

	public String getPrompt() {
		return prompt;
	}

	public Runnable getRunnable() {
		return runnable;
	}

	public SpecialActionHandler(String id, String displayName, String prompt, Runnable runnable) {
		this.id = id;
		this.displayName = displayName;
		this.prompt = prompt;
		this.runnable = runnable;
	}
}
