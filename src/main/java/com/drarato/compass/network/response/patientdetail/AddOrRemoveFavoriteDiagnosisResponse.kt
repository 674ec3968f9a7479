/*
 * Extends CompassResponse with a Boolean returnObject that stays false unless set.
 */
package com.drarato.compass.network.response.patientdetail

import com.drarato.compass.network.response.CompassResponse

class AddOrRemoveFavoriteDiagnosisResponse : CompassResponse() {

    var returnObject: Boolean = false
}
