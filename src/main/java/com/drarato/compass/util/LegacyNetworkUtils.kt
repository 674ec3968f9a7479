/*
 * Reports whether an active network is available and connected, returning true at once in test
 * builds; a null context or a missing ConnectivityManager gives false instead of an exception.
 */
package com.drarato.compass.util

import android.content.Context
import android.net.ConnectivityManager

@Deprecated(message = "Use NetworkUtils instead")
object LegacyNetworkUtils {
    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean {
        if (AndroidUtils.isTestBuild()){
            return true
        }

        val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isAvailable && networkInfo.isConnected
    }
}
