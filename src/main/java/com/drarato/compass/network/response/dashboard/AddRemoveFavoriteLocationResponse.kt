/*
 * Returns a Boolean result for a favorite-location change, defaulting to false.
 */
package com.drarato.compass.network.response.dashboard

import com.drarato.compass.network.response.CompassResponse

class AddRemoveFavoriteLocationResponse : CompassResponse() {
    var returnObject: Boolean = false
}
