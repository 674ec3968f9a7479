/*
 * Save response: the inherited response fields plus a nullable Boolean result.
 */
package com.drarato.compass.notes.cards.patienthistories

import com.drarato.compass.network.response.CompassResponse

class PatientHistoriesSaveApi : CompassResponse() {
    var returnObject: Boolean? = null

}
