package com.drarato.compass.network.request

import b.b.b.x.c_2
import b.e.a.e_2

/**
 * The request body for create Card
 */

class CreateCardRequest private constructor(builder: CreateCardRequest.Builder) {
    // Properties for request
    @c_2("patientMasterId")
    @e_2(name = "patientMasterId")
    private val patientMasterId: Int?
    @c_2("episodeOfCareId")
    @e_2(name = "episodeOfCareId")
    private val episodeOfCareId: String?
    @c_2("documentViewTypeId")
    @e_2(name = "documentViewTypeId")
    private val documentViewTypeId: Long?
    @c_2("modalityTypeId")
    @e_2(name = "modalityTypeId")
    private val modalityTypeId: Int?
    @c_2("version")
    @e_2(name = "version")
    private val version: String?
    @c_2("locationMasterId")
    @e_2(name = "locationMasterId")
    private val locationMasterId: Long?
    @c_2("noteId")
    @e_2(name = "noteId")
    private val noteId: Long?

    init {
        // Each field is copied from the builder when the request is constructed. Later builder
        // edits only affect requests built afterwards.
        this.patientMasterId = builder.patientMasterId
        this.episodeOfCareId = builder.episodeOfCareId
        this.documentViewTypeId = builder.documentViewTypeId
        this.modalityTypeId = builder.modalityTypeId
        this.version = builder.version
        this.locationMasterId = builder.locationMasterId
        this.noteId = builder.noteId
    }

    /**
     * No field is required, so build() succeeds with every value null. Any check that an ID is
     * present must happen before calling it.
     */
    class Builder {
        // Builder properties
        var patientMasterId: Int? = null
        var episodeOfCareId: String? = null
        /**
         * This is a Long, while patientMasterId and modalityTypeId are Int, so callers must supply
         * values of these exact types.
         */
        var documentViewTypeId: Long? = null
        var modalityTypeId: Int? = null
        var version: String? = null
        var locationMasterId: Long? = null
        var noteId: Long? = null

        fun build(): CreateCardRequest {
            return CreateCardRequest(this)
        }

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
