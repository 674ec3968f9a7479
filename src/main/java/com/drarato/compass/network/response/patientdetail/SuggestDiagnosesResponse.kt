/*
 * Extends CompassResponse with returnObject, a nullable list of strings.
 */
package com.drarato.compass.network.response.patientdetail

import com.drarato.compass.network.response.CompassResponse

class SuggestDiagnosesResponse : CompassResponse() {
    var returnObject: List<String>? = null
}
