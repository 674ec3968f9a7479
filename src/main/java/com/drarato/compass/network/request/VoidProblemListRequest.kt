/*
 * Wraps a single Problem as a request body; the Builder holds it until build() copies it into a
 * private field serialized by Gson or Moshi.
 */
package com.drarato.compass.network.request

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

class VoidProblemListRequest private constructor(builder: Builder) {
    @Json(name = "problem")
    @field:SerializedName("problem")
    private var problem: Problem? = builder.problem

    class Builder {
        var problem: Problem? = null

        fun build() = VoidProblemListRequest(this)

        fun problem(value: Problem?) = apply { this.problem = value }
    }
}
