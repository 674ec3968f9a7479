/*
 * Combines two AssessmentChoiceSaveApi lists and a comment into a request body. Builder setters
 * record values and return the Builder for chaining; build() runs the private constructor, which
 * copies the three values into private fields named for their JSON keys under both Gson and Moshi.
 */
package com.drarato.compass.network.request

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json
import com.drarato.compass.notes.cards.common.quickcommentview.model.AssessmentChoiceSaveApi

class SaveReviewOfSystemsCardRequest private constructor(builder: Builder) {
    @Json(name = "quickComments")
    @field:SerializedName("quickComments")
    private val quickComments: List<AssessmentChoiceSaveApi?>? = builder.quickComments

    @Json(name = "comment")
    @field:SerializedName("comment")
    private val comment: String? = builder.comment

    /**
     * Has the same element type as quickComments, so passing one list to the wrong setter still
     * compiles but lands under the other JSON key.
     */
    @Json(name = "reviewPerformed")
    @field:SerializedName("reviewPerformed")
    private val reviewPerformed: List<AssessmentChoiceSaveApi?>? = builder.reviewPerformed

    class Builder {
        var quickComments: List<AssessmentChoiceSaveApi?>? = null
        var comment: String? = null
        var reviewPerformed: List<AssessmentChoiceSaveApi?>? = null

        fun build() = SaveReviewOfSystemsCardRequest(this)

        fun quickComments(value: List<AssessmentChoiceSaveApi?>?) = apply {
            this.quickComments = value
        }

        fun comment(value: String?) = apply { this.comment = value }

        /**
         * Stores the list reference as given; the list is not copied here.
         */
        fun reviewPerformed(value: List<AssessmentChoiceSaveApi?>?) = apply {
            this.reviewPerformed = value
        }
    }
}
