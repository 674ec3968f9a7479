/*
 * Models the body for creating a note from four nullable identifiers, the same ones the card
 * request uses without version, location and note id. The Builder collects the values, and its
 * setters return the builder for chaining. build passes the builder to the private constructor,
 * whose init copies each value into a read-only property annotated so Gson and Moshi emit the same
 * keys.
 */
package com.drarato.compass.network.request

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

/**
 * The request body for create Note
 */

class CreateNoteRequest private constructor(builder: CreateNoteRequest.Builder) {
    // Properties for request
    @SerializedName("patientMasterId")
    @Json(name = "patientMasterId")
    private val patientMasterId: Int?
    @SerializedName("modalityTypeId")
    @Json(name = "modalityTypeId")
    private val modalityTypeId: Int?
    @SerializedName("documentViewTypeId")
    @Json(name = "documentViewTypeId")
    private val documentViewTypeId: Long?
    @SerializedName("episodeOfCareId")
    @Json(name = "episodeOfCareId")
    private val episodeOfCareId: String?

    init {
        this.patientMasterId = builder.patientMasterId
        this.modalityTypeId = builder.modalityTypeId
        this.documentViewTypeId = builder.documentViewTypeId
        this.episodeOfCareId = builder.episodeOfCareId
    }

    class Builder {
        // Builder properties
        var patientMasterId: Int? = null
        var modalityTypeId: Int? = null
        var documentViewTypeId: Long? = null
        var episodeOfCareId: String? = null

        /**
         * Every call builds a fresh request from the builder's current values. No field is
         * checked, so calling build on an untouched builder yields a request whose four fields are
         * all null.
         */
        fun build(): CreateNoteRequest {
            return CreateNoteRequest(
                this
            )
        }

        fun patientMasterId(patientMasterId: Int?): CreateNoteRequest.Builder {
            this.patientMasterId = patientMasterId
            return this
        }

        fun modalityTypeId(modalityTypeId: Int?): CreateNoteRequest.Builder {
            this.modalityTypeId = modalityTypeId
            return this
        }

        fun documentViewTypeId(documentViewTypeId: Long?): CreateNoteRequest.Builder {
            this.documentViewTypeId = documentViewTypeId
            return this
        }

        fun episodeOfCareId(episodeOfCareId: String?): CreateNoteRequest.Builder {
            this.episodeOfCareId = episodeOfCareId
            return this
        }

    }
}
