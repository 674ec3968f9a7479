/*
 * Decides whether to show the push-notification prompt by keeping, per signed-in user, a count in
 * private preferences. shouldShowPrompt resets the count and stores the current user id when no id
 * or a different id is stored. incrementCount raises that count by one and commits it.
 */
package com.drarato.compass.ui.dashboard.pushprefs

import android.content.Context
import android.content.SharedPreferences
import com.drarato.compass.application.AppSession

class PushPromptTracker(context: Context, private val appCache: AppSession) {

    private val prefs: SharedPreferences?
    private val editor: SharedPreferences.Editor?

    init {
        prefs = context.getSharedPreferences("PushNotifications", Context.MODE_PRIVATE)
        editor = prefs?.edit()
    }

    fun incrementCount() {
        val count = if (prefs != null) prefs!!.getInt("count", 0) + 1 else 0
        editor?.putInt("count", count)
        editor?.commit()
    }

    fun shouldShowPrompt(): Boolean {
        val userId = prefs?.getLong("userId", 0L) ?: 0L
        // Start counting anew when no user is stored or another user is signed in
        if (userId == 0L || userId != appCache.getUserId()) {
            editor?.putInt("count", 0)
            editor?.putLong("userId", appCache.getUserId())
            editor?.commit()
            return true
        }
        val count = prefs?.getInt("count", 0) ?: 0
        // For example, after three incrementCount calls for the same user the stored count is 3,
        // so this returns false.
        return count < 3
    }

}
