/*
 * Wraps one optional episodeOfCareId string as a request body; the Builder stores it and build()
 * copies it into a private field serialized under the same key.
 */
package com.drarato.compass.network.request

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

class SignNoteRequest private constructor(builder: Builder) {
    @Json(name = "episodeOfCareId")
    @field:SerializedName("episodeOfCareId")
    private val episodeOfCareId: String? = builder.episodeOfCareId

    class Builder {
        var episodeOfCareId: String? = null

        fun build() = SignNoteRequest(this)

        fun episodeOfCareId(value: String?) = apply { this.episodeOfCareId = value }
    }
}
