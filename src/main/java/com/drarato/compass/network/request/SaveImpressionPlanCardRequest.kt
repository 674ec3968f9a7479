/*
 * Builds a request body from a list of AssessmentChoiceSaveApi entries and a free-text comment.
 * Values flow from Builder setters into private fields once, when build() runs the private
 * constructor.
 */
package com.drarato.compass.network.request

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json
import com.drarato.compass.notes.cards.common.quickcommentview.model.AssessmentChoiceSaveApi

class SaveImpressionPlanCardRequest private constructor(builder: Builder) {
    @Json(name = "seeRecentNote")
    @field:SerializedName("seeRecentNote")
    private val seeRecentNote: List<AssessmentChoiceSaveApi?>? = builder.seeRecentNote

    @Json(name = "comment")
    @field:SerializedName("comment")
    private val comment: String? = builder.comment

    class Builder {
        var seeRecentNote: List<AssessmentChoiceSaveApi?>? = null
        var comment: String? = null

        fun build() = SaveImpressionPlanCardRequest(this)

        /**
         * build() can be called more than once; each call makes a new request from what the
         * Builder holds at that moment, and later setter calls never reassign fields of requests
         * already built.
         */
        fun seeRecentNote(value: List<AssessmentChoiceSaveApi?>?) = apply {
            this.seeRecentNote = value
        }

        fun comment(value: String?) = apply { this.comment = value }
    }
}
