/*
 * Carries a list of per-platform entries, each giving a platform name, a minimum version and a
 * store URL.
 */
package com.drarato.compass.network.response.checkversion

import com.drarato.compass.network.response.CompassResponse

class PlatformVersionResponse : CompassResponse() {
    var returnObject: List<ReturnObject>? = null

    data class ReturnObject (
        val platform: String,
        val minVersion: String,
        val storeURL: String,
    )
}
