/*
 * Holds a date string and a Problem as a request body, each written under its own JSON key by
 * either Gson or Moshi. Values are gathered on the nested Builder, and build() copies them into
 * private fields that only serialization reads.
 */
package com.drarato.compass.network.request

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

class ResolveProblemListRequest private constructor(builder: Builder) {
    @Json(name = "dateToUpdate")
    @field:SerializedName("dateToUpdate")
    private var dateToUpdate: String? = builder.dateToUpdate

    @Json(name = "problem")
    @field:SerializedName("problem")
    private var problem: Problem? = builder.problem

    class Builder {
        var dateToUpdate: String? = null
        var problem: Problem? = null

        fun build() = ResolveProblemListRequest(this)

        fun dateToUpdate(value: String?) = apply { this.dateToUpdate = value }
        fun problem(value: Problem?) = apply { this.problem = value }
    }
}
