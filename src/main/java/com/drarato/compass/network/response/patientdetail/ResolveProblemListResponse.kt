/*
 * Adds a nullable Boolean returnObject to CompassResponse; it starts as null.
 */
package com.drarato.compass.network.response.patientdetail

import com.drarato.compass.network.response.CompassResponse

class ResolveProblemListResponse : CompassResponse() {
    var returnObject: Boolean? = null
}
