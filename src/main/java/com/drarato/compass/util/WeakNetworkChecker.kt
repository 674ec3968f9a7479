/*
 * Checks for an available, connected active network through a weakly held context, so keeping the
 * checker does not keep that context alive; test builds always report true, and a context that has
 * been garbage-collected reports false.
 */
package com.drarato.compass.util

import android.content.Context
import android.net.ConnectivityManager
import java.lang.ref.WeakReference

open class WeakNetworkChecker(private val contextRef: WeakReference<Context?>) {

    fun isNetworkAvailable(): Boolean {
        if (AndroidUtils.isTestBuild()) {
            return true
        } else {
            val context = contextRef.get()
            val connectivityManager =
                context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
            val networkInfo = connectivityManager.activeNetworkInfo
            return networkInfo != null && networkInfo.isAvailable && networkInfo.isConnected
        }
    }
}
