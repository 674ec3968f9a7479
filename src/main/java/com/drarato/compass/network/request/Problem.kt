package com.drarato.compass.network.request

import b.b.b.x.c_2
import b.e.a.e_2

/**
 * A diagnosed problem sent within an onset date edit
 */
class Problem private constructor(builder: Problem.Builder) {
    // Properties for request
    @c_2("isEditable")
    @e_2(name = "isEditable")
    private var isEditable: Boolean? = true
    @c_2("diagnosisFhirResourceId")
    @e_2(name = "diagnosisFhirResourceId")
    private var diagnosisFhirResourceId: String?
    @c_2("icd10Code")
    @e_2(name = "icd10Code")
    private var icd10Code: String?
    @c_2("diagnosisDescription")
    @e_2(name = "diagnosisDescription")
    private var diagnosisDescription: String?
    @c_2("onsetDate")
    @e_2(name = "onsetDate")
    private var onsetDate: String?
    init {
        // This overwrites the true set in the declaration, so the builder's value always wins.
        // Passing null to isEditable() leaves the field null.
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

        /**
         * The onset date stays as text, with no parsing or format check here.
         */
        fun onsetDate(onsetDate: String?): Builder {
            this.onsetDate = onsetDate
            return this
        }
    }
}
