package com.lantarex.android.scccommon.sysinfo;

import com.lantarex.android.util.DeviceInfo;

/**
 * Fixed English and German texts for the kill-process, uninstall and clear-data actions.
 */
public enum LocalizedStrings {
	// localized actions
	KILL_PROCESS_LABEL("Kill Background Process", "Hintergrundprozess beenden"),
	KILL_PROCESS_DESC("Kills a background process on the mobile device", "Beendet einen Hintergrundprozess auf dem mobilen GerÃ¤t"),
	KILL_PROCESS_CONFIRM("Are you sure you wish to kill this process?", "Sind Sie sicher, dass Sie den Prozess beenden wollen?"),

	UNINSTALL_APP_LABEL("Uninstall Application", "Anwendung deinstallieren"),
	UNINSTALL_APP_DESC("Triggers a prompt for the user to uninstall an application on the mobile device",
			"Fordert den Nutzer auf, der Deinstallation einer Anwendung auf dem mobilen GerÃ¤t zuzustimmen."),
	UNINSTALL_APP_CONFIRM("Are you sure you wish to prompt the user to uninstall this application?  Please note that not all applications can be uninstalled.",
			"Sind Sie sicher, dass Sie den Nutzer auffordern wollen, der Deinstallation der Anwendung zuzustimmen? Bitte beachten Sie, dass nicht alle Anwendungen deinstalliert werden kÃ¶nnen."),

	CLEAR_DATA_LABEL("Clear App Data", "Anwendungsdaten lÃ¶schen"),
	CLEAR_DATA_DESC("Clears the application's data storage and resets it to its original installation state.",
			"LÃ¶scht den Datenspeicher der Anwendung und setzt diese auf ihren Originalzustand zurÃ¼ck."),
	CLEAR_DATA_CONFIRM("Are you sure you wish to clear this app's user data?",
			"Sind Sie sicher, dass Sie die Nutzerdaten der Anwendung lÃ¶schen mÃ¶chten?");

	
	// These Strings are for English and German and will default to English
	// if German is not detected.
	public final String englishText;
	public final String germanText;

	LocalizedStrings(String englishText, String germanText) {
		this.englishText = englishText;
		this.germanText = germanText;
	}

	/**
	 * Takes the enum and determines which internationalized string to return.
	 *
	 * Current English and German supported.
	 *
	 * @return Localized String based on device locale
	 */
	public String localize() {
		// Only the exact names "en-us" and "de" match. Any other name, including a regional German
		// one such as "de-at", falls back to English.
		switch (DeviceInfo.getLocaleName()) {
			case "en-us":
				return this.englishText;
			case "de":
				return this.germanText;
			default:
				// No support for this Locale.
				// En-US is the default.
				return this.englishText;
		}
	}
}
