/*
 * Describes a pend order change: the id and new string value of an editable property, plus a
 * location id and a FHIR resource id. The private constructor accepts only a Builder. Callers
 * chain its setters, each returning the builder, and then call build. The init block moves the
 * four values into read-only properties keyed by both Gson and Moshi annotations.
 */
package com.drarato.compass.network.request

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

/**
 * The request body for pend Order
 */

class PendOrderRequest private constructor(builder: PendOrderRequest.Builder) {
    // Properties for request
    @SerializedName("editablePropertyId")
    @Json(name = "editablePropertyId")
    private val editablePropertyId: Int?
    @SerializedName("editablePropertyValue")
    @Json(name = "editablePropertyValue")
    private val editablePropertyValue: String?
    @SerializedName("locationMasterId")
    @Json(name = "locationMasterId")
    private val locationMasterId: Long?
    @SerializedName("fhirResourceId")
    @Json(name = "fhirResourceId")
    private val fhirResourceId: String?

    init {
        // The property id and its value are separate fields, so one request carries a single
        // property change. Any field never set is null in the request.
        this.editablePropertyId = builder.editablePropertyId
        this.editablePropertyValue = builder.editablePropertyValue
        this.locationMasterId = builder.locationMasterId
        this.fhirResourceId = builder.fhirResourceId
    }

    class Builder {
        // Builder properties
        var editablePropertyId: Int? = null
        var editablePropertyValue: String? = null
        var locationMasterId: Long? = null
        var fhirResourceId: String? = null

        fun build(): PendOrderRequest {
            return PendOrderRequest(this)
        }

        fun editablePropertyId(editablePropertyId: Int?): Builder {
            this.editablePropertyId = editablePropertyId
            return this
        }

        fun editablePropertyValue(editablePropertyValue: String?): Builder {
            this.editablePropertyValue = editablePropertyValue
            return this
        }

        fun locationMasterId(locationMasterId: Long?): Builder {
            this.locationMasterId = locationMasterId
            return this
        }

        fun fhirResourceId(fhirResourceId: String?): Builder {
            this.fhirResourceId = fhirResourceId
            return this
        }

    }

}
