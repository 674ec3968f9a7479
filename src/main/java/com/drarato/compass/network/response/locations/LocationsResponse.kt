/*
 * An open response type whose payload is a nullable list of location records.
 */
package com.drarato.compass.network.response.locations

import com.drarato.compass.network.response.CompassResponse

open class LocationsResponse : CompassResponse() {
    var returnObject: List<LocationsReturnObject>? = null
}
