/*
 * Narrow interface for setting the analytics user id, implemented by AnalyticsTracker.
 */
package com.drarato.compass.util

interface AnalyticsIdentity {

    fun setUserId(id: Long)
}
