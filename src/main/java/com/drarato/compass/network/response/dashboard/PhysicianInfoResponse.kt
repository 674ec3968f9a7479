/*
 * Wraps one nullable PhysicianInfoReturnObject as the payload and stays open for subclassing.
 */
package com.drarato.compass.network.response.dashboard

import com.drarato.compass.network.response.CompassResponse

open class PhysicianInfoResponse: CompassResponse() {
    /**
     Return Object
     */
    var returnObject: PhysicianInfoReturnObject? = null
}
