/*
 * Asks for a refresh of the patient histories card for one patient, episode of care, modality and
 * visit date. Values are staged on the Builder through chaining setters. build then invokes the
 * private constructor, whose init copies the four values into read-only properties named for JSON
 * by paired Gson and Moshi annotations.
 */
package com.drarato.compass.network.request

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

/**
 * The request body for refresh Histories card
 */

class RefreshPatientHistoriesCardRequest private constructor(builder: RefreshPatientHistoriesCardRequest.Builder) {
    // Properties for request
    @SerializedName("patientMasterId")
    @Json(name = "patientMasterId")
    private val patientMasterId: Int?
    @SerializedName("episodeOfCareId")
    @Json(name = "episodeOfCareId")
    private val episodeOfCareId: String?
    @SerializedName("modalityTypeId")
    @Json(name = "modalityTypeId")
    private val modalityTypeId: Int?
    @SerializedName("visitDate")
    @Json(name = "visitDate")
    private val visitDate: String?

    init {
        this.patientMasterId = builder.patientMasterId
        this.episodeOfCareId = builder.episodeOfCareId
        this.modalityTypeId = builder.modalityTypeId
        this.visitDate = builder.visitDate
    }

    class Builder {
        // Builder properties
        var patientMasterId: Int? = null
        var episodeOfCareId: String? = null
        var modalityTypeId: Int? = null
        var visitDate: String? = null

        fun build(): RefreshPatientHistoriesCardRequest {
            return RefreshPatientHistoriesCardRequest(
                this
            )
        }

        fun patientMasterId(patientMasterId: Int?): RefreshPatientHistoriesCardRequest.Builder {
            this.patientMasterId = patientMasterId
            return this
        }

        fun episodeOfCareId(episodeOfCareId: String?): RefreshPatientHistoriesCardRequest.Builder {
            this.episodeOfCareId = episodeOfCareId
            return this
        }

        fun modalityTypeId(modalityTypeId: Int?): RefreshPatientHistoriesCardRequest.Builder {
            this.modalityTypeId = modalityTypeId
            return this
        }

        /**
         * visitDate is taken as text and is neither parsed nor checked here, so whatever string is
         * passed is sent unchanged.
         */
        fun visitDate(visitDate: String?): RefreshPatientHistoriesCardRequest.Builder {
            this.visitDate = visitDate
            return this
        }

    }
}
