/*
 * Represents a diagnosed problem that is nested inside EditOnsetDateRequest, with an editable
 * flag, a FHIR resource id, an ICD-10 code, a description and an onset date. It follows the same
 * pattern as the request classes: a private constructor fed by a chaining Builder whose values the
 * init block copies in.
 */
package com.drarato.compass.network.request

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

/**
 * A diagnosed problem sent within an onset date edit
 */
class Problem private constructor(builder: Problem.Builder) {
    // Properties for request
    @SerializedName("isEditable")
    @Json(name = "isEditable")
    private var isEditable: Boolean? = true
    @SerializedName("diagnosisFhirResourceId")
    @Json(name = "diagnosisFhirResourceId")
    private var diagnosisFhirResourceId: String?
    @SerializedName("icd10Code")
    @Json(name = "icd10Code")
    private var icd10Code: String?
    @SerializedName("diagnosisDescription")
    @Json(name = "diagnosisDescription")
    private var diagnosisDescription: String?
    @SerializedName("onsetDate")
    @Json(name = "onsetDate")
    private var onsetDate: String?
    init {
        // The field's own initializer of true runs first and is then replaced here by the builder
        // value, so the builder decides the result. It is true if isEditable was never called, and
        // null if null was passed.
        this.isEditable = builder.isEditable
        this.diagnosisFhirResourceId = builder.diagnosisFhirResourceId
        this.icd10Code = builder.icd10Code
        this.diagnosisDescription = builder.diagnosisDescription
        this.onsetDate = builder.onsetDate
    }

    class Builder {
        // Builder properties
        var isEditable: Boolean? = true
        var diagnosisFhirResourceId: String? = null
        var icd10Code: String? = null
        var diagnosisDescription: String? = null
        var onsetDate: String? = null

        fun build(): Problem {
            return Problem(this)
        }

        /**
         * Passing false marks the problem non-editable; the default of true comes from the builder
         * property above.
         */
        fun isEditable(isEditable: Boolean?): Builder {
            this.isEditable = isEditable
            return this
        }

        fun diagnosisFhirResourceId(diagnosisFhirResourceId: String?): Builder {
            this.diagnosisFhirResourceId = diagnosisFhirResourceId
            return this
        }

        fun icd10Code(icd10Code: String?): Builder {
            this.icd10Code = icd10Code
            return this
        }

        fun diagnosisDescription(diagnosisDescription: String?): Builder {
            this.diagnosisDescription = diagnosisDescription
            return this
        }

        fun onsetDate(onsetDate: String?): Builder {
            this.onsetDate = onsetDate
            return this
        }
    }
}
