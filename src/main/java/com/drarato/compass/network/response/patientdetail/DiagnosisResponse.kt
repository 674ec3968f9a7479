/*
 * Carries a nullable list of diagnosis code records as its payload.
 */
package com.drarato.compass.network.response.patientdetail

import com.drarato.compass.network.response.CompassResponse

class DiagnosisResponse : CompassResponse() {
    var returnObject: List<DiagnosisResponseObject>? = null
}
