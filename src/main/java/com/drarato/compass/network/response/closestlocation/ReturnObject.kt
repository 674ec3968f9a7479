package com.drarato.compass.network.response.closestlocation

/**
 * Primitive fields default to 0 and 0.0, so unset reads as zero.
 */
class ReturnObject {

    /**
     * Location ID
     */
    var id: Long = 0

    /**
     * Location POS Type ID
     */
    var locationPOSTypeID: String? = null

    /**
     * Location Name
     */
    var locationName: String? = null

    /**
     * Distance to the location
     */
    var distance: Double = 0.0
}
