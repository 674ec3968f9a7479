/*
 * Carries a list of clinical notes, each with note text, date, provider name and clinic ID, every
 * field nullable and starting as null.
 */
package com.drarato.compass.network.response.patientdetail

import com.drarato.compass.network.response.CompassResponse

open class ClinicalNotesResponse : CompassResponse() {
    var returnObject: List<ReturnObject?>? = null

    class ReturnObject {
        var note: String? = null
        var noteDate: String? = null
        var providerName: String? = null
        var clinicID: String? = null
    }

}
