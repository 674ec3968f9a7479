/*
 * Gathers six optional free-text history fields into a single request body. Each field is set
 * through a Builder setter or by assigning the Builder's public property directly, since both
 * write the same variable. build() then copies all six values into private, read-only fields that
 * exist only to be serialized by Gson or Moshi under matching keys.
 */
package com.drarato.compass.network.request

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

class SavePatientHistoriesCardRequest private constructor(builder: Builder) {
    @Json(name = "chiefComplaint")
    @field:SerializedName("chiefComplaint")
    private val chiefComplaint: String? = builder.chiefComplaint
    @Json(name = "familyHistoryComment")
    @field:SerializedName("familyHistoryComment")
    private val familyHistoryComment: String? = builder.familyHistoryComment
    @Json(name = "medicalSurgicalHistoryComment")
    @field:SerializedName("medicalSurgicalHistoryComment")
    private val medicalSurgicalHistoryComment: String? = builder.medicalSurgicalHistoryComment
    @Json(name = "presentIllnessHistoryComment")
    @field:SerializedName("presentIllnessHistoryComment")
    private val presentIllnessHistoryComment: String? = builder.presentIllnessHistoryComment
    /**
     * Like the other five fields, this stays null unless its setter or property is set before
     * build(); no field is checked or required.
     */
    @Json(name = "primaryCauseOfRenalFailure")
    @field:SerializedName("primaryCauseOfRenalFailure")
    private val primaryCauseOfRenalFailure: String? = builder.primaryCauseOfRenalFailure
    @Json(name = "socialHistoryComment")
    @field:SerializedName("socialHistoryComment")
    private val socialHistoryComment: String? = builder.socialHistoryComment

    /**
     * Setters may be called in any order and any number of times; the last value written before
     * build() is the one copied.
     */
    class Builder {
        var chiefComplaint: String? = null
        var familyHistoryComment: String? = null
        var medicalSurgicalHistoryComment: String? = null
        var presentIllnessHistoryComment: String? = null
        var primaryCauseOfRenalFailure: String? = null
        var socialHistoryComment: String? = null

        fun build() = SavePatientHistoriesCardRequest(this)

        fun chiefComplaint(value: String?) = apply { this.chiefComplaint = value }
        fun familyHistoryComment(value: String?) = apply { this.familyHistoryComment = value }
        /**
         * Setters are expression bodies returning apply's receiver, so calls chain, for example
         * Builder().chiefComplaint(a).socialHistoryComment(b).build().
         */
        fun medicalSurgicalHistoryComment(value: String?) =
            apply { this.medicalSurgicalHistoryComment = value }

        fun presentIllnessHistoryComment(value: String?) =
            apply { this.presentIllnessHistoryComment = value }

        fun primaryCauseOfRenalFailure(value: String?) =
            apply { this.primaryCauseOfRenalFailure = value }

        fun socialHistoryComment(value: String?) = apply { this.socialHistoryComment = value }
    }
}
