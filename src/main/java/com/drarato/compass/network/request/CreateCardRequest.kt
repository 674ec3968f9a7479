/*
 * Holds the identifiers used to create a card: patient, episode of care, document view type,
 * modality, version, location and note. They are serialized under JSON keys pinned by matching
 * Gson and Moshi annotations. Values are gathered on the mutable Builder, typically through
 * chained setters that each return the same builder. build hands that builder to the private
 * constructor, which copies all seven fields into read-only properties. Nothing is validated, so
 * any field left unset is null in the request.
 */
package com.drarato.compass.network.request

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

/**
 * The request body for create Card
 */

class CreateCardRequest private constructor(builder: CreateCardRequest.Builder) {
    // Properties for request
    @SerializedName("patientMasterId")
    @Json(name = "patientMasterId")
    private val patientMasterId: Int?
    @SerializedName("episodeOfCareId")
    @Json(name = "episodeOfCareId")
    private val episodeOfCareId: String?
    @SerializedName("documentViewTypeId")
    @Json(name = "documentViewTypeId")
    private val documentViewTypeId: Long?
    @SerializedName("modalityTypeId")
    @Json(name = "modalityTypeId")
    private val modalityTypeId: Int?
    @SerializedName("version")
    @Json(name = "version")
    private val version: String?
    @SerializedName("locationMasterId")
    @Json(name = "locationMasterId")
    private val locationMasterId: Long?
    @SerializedName("noteId")
    @Json(name = "noteId")
    private val noteId: Long?

    init {
        // The copy happens once, at construction. Changing the builder after build leaves this
        // request untouched, and one builder can produce several requests.
        this.patientMasterId = builder.patientMasterId
        this.episodeOfCareId = builder.episodeOfCareId
        this.documentViewTypeId = builder.documentViewTypeId
        this.modalityTypeId = builder.modalityTypeId
        this.version = builder.version
        this.locationMasterId = builder.locationMasterId
        this.noteId = builder.noteId
    }

    /**
     * Its public var properties can also be assigned directly instead of through the setters; both
     * routes write the same value that build later reads.
     */
    class Builder {
        // Builder properties
        var patientMasterId: Int? = null
        var episodeOfCareId: String? = null
        var documentViewTypeId: Long? = null
        var modalityTypeId: Int? = null
        var version: String? = null
        var locationMasterId: Long? = null
        var noteId: Long? = null

        fun build(): CreateCardRequest {
            return CreateCardRequest(this)
        }

        /**
         * Each setter overwrites the earlier value, so the last call for a field wins. It returns
         * this to allow chaining, as in Builder().patientMasterId(5).noteId(9L).build(), which
         * yields a request with those two ids and the other five fields null.
         */
        fun patientMasterId(patientMasterId: Int?): CreateCardRequest.Builder {
            this.patientMasterId = patientMasterId
            return this
        }

        fun episodeOfCareId(episodeOfCareId: String?): CreateCardRequest.Builder {
            this.episodeOfCareId = episodeOfCareId
            return this
        }

        fun documentViewTypeId(documentViewTypeId: Long?): CreateCardRequest.Builder {
            this.documentViewTypeId = documentViewTypeId
            return this
        }

        fun modalityTypeId(modalityTypeId: Int?): CreateCardRequest.Builder {
            this.modalityTypeId = modalityTypeId
            return this
        }

        fun version(version: String?): CreateCardRequest.Builder {
            this.version = version
            return this
        }

        fun locationMasterId(locationMasterId: Long?): CreateCardRequest.Builder {
            this.locationMasterId = locationMasterId
            return this
        }

        fun noteId(noteId: Long?): CreateCardRequest.Builder {
            this.noteId = noteId
            return this
        }

    }
}
