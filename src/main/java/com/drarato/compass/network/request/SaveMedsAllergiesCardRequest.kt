/*
 * Carries a list of AssessmentChoiceSaveApi entries and a comment string as a request body. The
 * private constructor means instances come only from Builder.build(), which copies the builder's
 * current fields.
 */
package com.drarato.compass.network.request

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json
import com.drarato.compass.notes.cards.common.quickcommentview.model.AssessmentChoiceSaveApi

class SaveMedsAllergiesCardRequest private constructor(builder: Builder) {
    /**
     * The Moshi and Gson annotations give this field the same key, so either serializer produces
     * identical names; a null list or null elements are passed through unchanged.
     */
    @Json(name = "includeMedsAllergies")
    @field:SerializedName("includeMedsAllergies")
    private val includeMedsAllergies: List<AssessmentChoiceSaveApi?>? = builder.includeMedsAllergies
    @Json(name = "comment")
    @field:SerializedName("comment")
    private val comment: String? = builder.comment

    class Builder {
        var includeMedsAllergies: List<AssessmentChoiceSaveApi?>? = null
        var comment: String? = null

        fun build() = SaveMedsAllergiesCardRequest(this)

        fun includeMedsAllergies(value: List<AssessmentChoiceSaveApi?>?) = apply {
            this.includeMedsAllergies = value
        }

        fun comment(value: String?) = apply { this.comment = value }
    }
}
