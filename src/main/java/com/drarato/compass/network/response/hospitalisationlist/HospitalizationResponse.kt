/*
 * Carries the hospital stay list as the returnObject of a CompassResponse.
 */
package com.drarato.compass.network.response.hospitalisationlist

import com.drarato.compass.network.response.CompassResponse

open class HospitalizationResponse: CompassResponse() {
    var returnObject: List<HospitalisationSummary>? = null
}
