/*
 * Carries one nullable dialysis schedule object as its payload.
 */
package com.drarato.compass.network.response.patientdetail

import com.drarato.compass.network.response.CompassResponse

class DialysisScheduleInfoResponse : CompassResponse() {
    var returnObject: DialysisScheduleReturnObject? = null

}
