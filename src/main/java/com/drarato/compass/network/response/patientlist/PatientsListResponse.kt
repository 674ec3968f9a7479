/*
 * Response type that extends CompassResponse and carries a nullable ReturnObject payload.
 */
package com.drarato.compass.network.response.patientlist

import com.drarato.compass.network.response.CompassResponse

class PatientsListResponse  : CompassResponse() {

    var returnObject: ReturnObject? = null

}
