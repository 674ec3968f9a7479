/*
 * Extends CompassResponse with a nullable list of AdditionalDiagnosesResponseObject entries as
 * returnObject.
 */
package com.drarato.compass.network.response.patientdetail

import com.drarato.compass.network.response.CompassResponse

class AdditionalDiagnosesResponse : CompassResponse() {

    var returnObject: List<AdditionalDiagnosesResponseObject>? = null
}
