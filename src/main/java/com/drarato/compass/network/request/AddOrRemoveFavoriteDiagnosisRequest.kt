/*
 * Carries the fields for adding or removing a favorite diagnosis as a JSON body. Each key is
 * pinned twice, once for Gson and once for Moshi, so either serializer writes the same names. The
 * constructor is private, so callers set values on the nested Builder, usually by chaining its
 * setters, and then call build. Its init block copies every builder field into read-only
 * properties.
 */
package com.drarato.compass.network.request

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

/**
 * The request body for add or remove favorite diagnosis
 */

class AddOrRemoveFavoriteDiagnosisRequest private constructor(builder: AddOrRemoveFavoriteDiagnosisRequest.Builder) {
    // Properties for request
    @SerializedName("code")
    @Json(name = "code")
    private val code: String?
    @SerializedName("description")
    @Json(name = "description")
    private val description: String?
    @SerializedName("hcc")
    @Json(name = "hcc")
    private val hcc: String?
    @SerializedName("isAssociatedToProvider")
    @Json(name = "isAssociatedToProvider")
    private val isAssociatedToProvider: Boolean?

    init {
        this.code = builder.code
        this.description = builder.description
        this.hcc = builder.hcc
        this.isAssociatedToProvider = builder.isAssociatedToProvider
    }

    class Builder {
        // Builder properties
        var code: String? = null
        var description: String? = null
        var hcc: String? = null
        /**
         * Unlike the other builder fields, this one starts at false rather than null. A request
         * built without calling isAssociatedToProvider still carries false, while passing null
         * explicitly leaves the field null.
         */
        var isAssociatedToProvider: Boolean? = false

        fun build(): AddOrRemoveFavoriteDiagnosisRequest {
            return AddOrRemoveFavoriteDiagnosisRequest(
                this
            )
        }

        fun code(code: String?): AddOrRemoveFavoriteDiagnosisRequest.Builder {
            this.code = code
            return this
        }

        fun description(description: String?): AddOrRemoveFavoriteDiagnosisRequest.Builder {
            this.description = description
            return this
        }

        fun hcc(hcc: String?): AddOrRemoveFavoriteDiagnosisRequest.Builder {
            this.hcc = hcc
            return this
        }

        fun isAssociatedToProvider(isAssociatedToProvider: Boolean?): AddOrRemoveFavoriteDiagnosisRequest.Builder {
            this.isAssociatedToProvider = isAssociatedToProvider
            return this
        }

    }
}
