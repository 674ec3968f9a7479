/*
 * Wraps a new onset date string and the Problem it applies to, with the Problem serialized as a
 * nested JSON object under "problem". As in the sibling requests, a private constructor is fed
 * only by the chaining Builder.
 */
package com.drarato.compass.network.request

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

/**
 * The request body for editing the onset date of a problem
 */
class EditOnsetDateRequest private constructor(builder: EditOnsetDateRequest.Builder) {
    // Properties for request
    @SerializedName("dateToUpdate")
    @Json(name = "dateToUpdate")
    private var dateToUpdate: String?
    @SerializedName("problem")
    @Json(name = "problem")
    private var problem: Problem?
    init {
        this.dateToUpdate = builder.dateToUpdate
        // Only the Problem reference is stored, so requests built from the same Problem share one
        // object.
        this.problem = builder.problem
    }

    class Builder {
        // Builder properties
        var dateToUpdate: String? = null
        var problem: Problem? = null
        fun build(): EditOnsetDateRequest {
            return EditOnsetDateRequest(
                this
            )
        }
        fun dateToUpdate(dateToUpdate: String?): Builder {
            this.dateToUpdate = dateToUpdate
            return this
        }

        fun problem(problem: Problem?): Builder {
            this.problem = problem
            return this
        }
    }
}
