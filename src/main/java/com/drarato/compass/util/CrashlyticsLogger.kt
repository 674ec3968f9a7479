/*
 * Static helpers that format section, page and event names into Crashlytics log lines and pass
 * exceptions and the user id to a shared FirebaseCrashlytics instance. That instance is fetched
 * once, when the companion is first used.
 */
package com.drarato.compass.util

import com.google.firebase.crashlytics.FirebaseCrashlytics

class CrashlyticsLogger {

    companion object {

        private val crashlytics = FirebaseCrashlytics.getInstance()


        /**
         * Convenience function for logging a tagged message.
         */
        @JvmOverloads
        @JvmStatic
        fun logPageMessage(sectionName: String, pageName: String, message: String) {
            crashlytics.let {
                // The page name comes before the section name in the output. For example, section
                // "login", page "form" and message "failed" log "form_login: failed".
                val msg = String.format("%1\$s_%2\$s: %3\$s",
                        pageName, sectionName, message)

                it.log(msg)
            }
        }

        /**
         * Convenience function for logging an event.
         */
        @JvmOverloads
        @JvmStatic
        fun logSectionEvent(sectionName: String, pageName: String, eventAction: String, eventLabel: String) {
            crashlytics.let {
                // Joins all four values with underscores, page first. For example, section
                // "login", page "form", action "tap" and label "submit" log
                // "form_login_tap_submit".
                val msg = String.format("%1\$s_%2\$s_%3\$s_%4\$s",
                        pageName, sectionName, eventAction, eventLabel)

                it.log(msg)
            }
        }

        /**
         * Convenience function for logging an event.
         */
        @JvmOverloads
        @JvmStatic
        fun logSectionEventWithState(sectionName: String, pageName: String, eventAction: String, eventLabel: String, eventState: String) {
            crashlytics.let {
                // Uses the same order as logSectionEvent, with the state appended as a fifth
                // underscore-separated part.
                val msg = String.format("%1\$s_%2\$s_%3\$s_%4\$s_%5\$s",
                        pageName, sectionName, eventAction, eventLabel, eventState)

                it.log(msg)
            }
        }

        /**
         * Convenience function for logging errors and exceptions to crashlytics.
         */
        @JvmOverloads
        @JvmStatic
        fun recordException(throwable: Throwable?) {
            // A null throwable is ignored rather than recorded.
            if (throwable != null)
                crashlytics.let {

                    it.recordException(throwable)
                }
        }

        /**
         * Convenience function for setting the userId
         */
        @JvmOverloads
        @JvmStatic
        fun setUserIdentifier(id: String) {
            crashlytics.let { firebaseCrashlytics ->
                firebaseCrashlytics.setUserId(id)
            }
        }
    }

}
