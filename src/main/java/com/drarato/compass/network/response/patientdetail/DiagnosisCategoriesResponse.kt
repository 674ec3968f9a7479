/*
 * Carries diagnoses grouped by category name, each with a resource ID, onset date, description and
 * ICD-10 code.
 */
package com.drarato.compass.network.response.patientdetail

import com.drarato.compass.network.response.CompassResponse

class DiagnosisCategoriesResponse : CompassResponse() {
    var returnObject: List<ReturnObject?>? = null

    class ReturnObject {
        var categoryName: String? = null
        var diagnoses: List<Diagnosis>? = null

    }

    class Diagnosis {
        var diagnosisFhirResourceId: String? = null
        var onsetDate: String? = null
        var diagnosisDescription: String? = null
        var icd10Code: String? = null
        /**
         * Starts as false but is nullable, so null has to be handled separately from false.
         */
        var isEditable: Boolean? = false
    }
}
