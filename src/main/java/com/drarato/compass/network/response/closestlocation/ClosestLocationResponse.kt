/*
 * Wraps a single, nullable closest-location entry as the returnObject payload.
 */
package com.drarato.compass.network.response.closestlocation

import com.drarato.compass.network.response.CompassResponse

class ClosestLocationResponse : CompassResponse() {
    var returnObject: ReturnObject? = null
}
