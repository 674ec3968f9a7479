/*
 * Carries a nullable Boolean result for an onset date edit.
 */
package com.drarato.compass.network.response.patientdetail

import com.drarato.compass.network.response.CompassResponse

class EditOnsetDateResponse : CompassResponse() {
    var returnObject: Boolean? = null
}
