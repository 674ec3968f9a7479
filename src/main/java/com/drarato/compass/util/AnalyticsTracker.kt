/*
 * Sends events and metrics to Firebase Analytics through one shared instance. init must run first:
 * until firebaseAnalytics is set, every method that talks to Firebase Analytics does nothing,
 * because each runs inside NullSafety.ifAllNotNull. Names pass through validateEventName before
 * any event is logged. setUserId and clearUserId update the Crashlytics user id at the same time,
 * and the log variants add a Crashlytics breadcrumb after tracking.
 */
package com.drarato.compass.util

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.drarato.compass.application.AppSession
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Locale

class AnalyticsTracker private constructor() : AnalyticsIdentity {
    private var firebaseAnalytics: FirebaseAnalytics? = null

    /**
     * Throws AssertionError when lowercasing changes the name or the name contains a space. For
     * example, "home_page" passes, while "Home" and "home page" both fail.
     */
    private fun validateEventName(name: String) {
        if (!name.lowercase(Locale.getDefault()).contentEquals(name) || name.contains(" ")) {
            throw AssertionError("all analytics should be lowercase, and underscore delimited")
        }
    }

    override fun setUserId(id: Long) {
        NullSafety.ifAllNotNull(firebaseAnalytics) { (analytics) ->
            CrashlyticsLogger.setUserIdentifier(id.toString())
            analytics.setUserId(id.toString())
        }
    }

    /**
     * Turns free text into a name validateEventName accepts. It trims the ends, turns each space
     * into an underscore, lowercases, then drops every character other than a-z, 0-9, _, -, / and
     * &. For example, " My Page! " becomes "my_page", and null gives an empty string.
     */
    fun sanitizeName(name: String?): String {
        return name?.trim { it <= ' ' }
                ?.replace(" ".toRegex(), "_")
                ?.lowercase(Locale.getDefault())
                ?.replace("[^&\\-/_a-z0-9]".toRegex(), "") ?: ""
    }

    fun init(context: Context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        firebaseAnalytics?.setUserId("${AppSession.getInstance().getUserId()}")
        clearUserId()
    }

    /**
     * Clears the user id in both places: Crashlytics gets an empty string and Firebase Analytics
     * gets null.
     */
    fun clearUserId() {
        NullSafety.ifAllNotNull(firebaseAnalytics) { (analytics) ->
            CrashlyticsLogger.setUserIdentifier("")
            analytics.setUserId(null)
        }
    }

    /**
     * All four names are validated before the bundle is built, so one bad name throws and nothing
     * is logged. eventAction becomes the Firebase event name, and the other three go in as the
     * section, page and label parameters.
     */
    fun trackEvent(sectionName: String, pageName: String, eventAction: String, eventLabel: String) {
        NullSafety.ifAllNotNull(firebaseAnalytics) { (analytics) ->
            validateEventName(sectionName)
            validateEventName(pageName)
            validateEventName(eventAction)
            validateEventName(eventLabel)

            val bundle = Bundle()
            bundle.putString("section", sectionName)
            bundle.putString("page", pageName)
            bundle.putString("label", eventLabel)
            analytics.logEvent(eventAction, bundle)
            Log.d("GAI2 ::", """
     event: $eventAction
     page: $pageName
     section: $sectionName
     label: $eventLabel
     
     """.trimIndent())
        }
    }

    /**
     * Works like trackEvent but adds a state parameter, which is validated like the other names.
     */
    fun trackEventWithState(sectionName: String, pageName: String, eventAction: String, eventLabel: String, eventState: String) {
        NullSafety.ifAllNotNull(firebaseAnalytics) { (analytics) ->
            validateEventName(sectionName)
            validateEventName(pageName)
            validateEventName(eventAction)
            validateEventName(eventLabel)
            validateEventName(eventState)

            val bundle = Bundle()
            bundle.putString("section", sectionName)
            bundle.putString("page", pageName)
            bundle.putString("label", eventLabel)
            bundle.putString("state", eventState)
            analytics.logEvent(eventAction, bundle)
            Log.d("GAI2 ::", """
     event: $eventAction
     page: $pageName
     section: $sectionName
     label: $eventLabel
     state: $eventState
     
     """.trimIndent())
        }
    }

    /**
     * The Crashlytics breadcrumb is still written when trackEvent skips because init has not run.
     * It is not written if validation throws first.
     */
    fun logEvent(sectionName: String, pageName: String, eventAction: String, eventLabel: String) {
        trackEvent(sectionName, pageName, eventAction, eventLabel)
        CrashlyticsLogger.logSectionEvent(sectionName, pageName, eventAction, eventLabel)
    }

    fun logEventWithState(sectionName: String, pageName: String, eventAction: String, eventLabel: String, eventState: String) {
        trackEventWithState(sectionName, pageName, eventAction, eventLabel, eventState)
        CrashlyticsLogger.logSectionEventWithState(sectionName, pageName, eventAction, eventLabel, eventState)
    }

    /**
     * Logs customMetric as its own Firebase event with a single long "value" parameter; only the
     * metric name is validated.
     */
    fun trackMetric(customMetric: String, value: Long) {
        NullSafety.ifAllNotNull(firebaseAnalytics) { (analytics) ->
            validateEventName(customMetric)
            val bundle = Bundle()
            bundle.putLong("value", value)
            analytics.logEvent(customMetric, bundle)
        }
    }

    companion object {

        @JvmStatic
        val instance = AnalyticsTracker()
    }
}
