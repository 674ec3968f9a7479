/*
 * Wraps one optional reason string as a request body; the Builder collects it and build() copies
 * it into a private field read only by Gson or Moshi serialization.
 */
package com.drarato.compass.network.request

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

class ReviseVoidNoteRequest private constructor(builder: Builder) {
    @Json(name = "reason")
    @field:SerializedName("reason")
    private val reason: String? = builder.reason

    class Builder {
        var reason: String? = null

        fun build() = ReviseVoidNoteRequest(this)

        fun reason(value: String?) = apply { this.reason = value }
    }
}
