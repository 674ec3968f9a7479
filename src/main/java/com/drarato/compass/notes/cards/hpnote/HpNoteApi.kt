/*
 * Defines the response model for the HP visit note, built on CompassResponse. The payload is a
 * nullable ReturnObject holding the remote visit subgroup, clinic information, the visit date and
 * a last-updated string. Every field defaults to null, so any value that is absent stays null.
 */
package com.drarato.compass.notes.cards.hpnote

import com.drarato.compass.network.response.CompassResponse
import com.drarato.compass.notes.cards.common.quickcommentview.model.AssessmentSubGroupApi

data class HpNoteApi(
    var returnObject: ReturnObject? = null) : CompassResponse() {

    /**
     * HP visit note object.
     */
    class ReturnObject {
        var remoteVisit: AssessmentSubGroupApi? = null
        var clinicInformation: ClinicInformation? = null
        var visitDate: String? = null
        var lastUpdated: String? = null
    }

    /**
     * Holds the clinic date and location as nullable strings.
     */
    class ClinicInformation {
        var clinicDate: String? = null
        var clinicLocation: String? = null
    }
}
