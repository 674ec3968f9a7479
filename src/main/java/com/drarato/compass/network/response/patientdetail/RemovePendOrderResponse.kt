/*
 * Extends CompassResponse with a nullable Boolean returnObject that stays null until assigned.
 */
package com.drarato.compass.network.response.patientdetail

import com.drarato.compass.network.response.CompassResponse

class RemovePendOrderResponse : CompassResponse() {
    var returnObject: Boolean? = null
}
