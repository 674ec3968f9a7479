/*
 * Combines two AssessmentChoiceSaveApi lists and a comment string into one request body. The
 * Builder holds mutable copies of the three values; build() passes the Builder to the private
 * constructor, which reads each into a private val used only by Gson or Moshi serialization.
 */
package com.drarato.compass.network.request

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json
import com.drarato.compass.notes.cards.common.quickcommentview.model.AssessmentChoiceSaveApi

class SavePhysicalExamCardRequest private constructor(builder: Builder) {
    /**
     * Kept separate from examPerformed: the two lists share an element type but are written under
     * different JSON keys.
     */
    @Json(name = "quickComments")
    @field:SerializedName("quickComments")
    private val quickComments: List<AssessmentChoiceSaveApi?>? = builder.quickComments

    @Json(name = "comment")
    @field:SerializedName("comment")
    private val comment: String? = builder.comment

    /**
     * Null by default; leaving the setter uncalled sends this field as null to the serializer.
     */
    @Json(name = "examPerformed")
    @field:SerializedName("examPerformed")
    private val examPerformed: List<AssessmentChoiceSaveApi?>? = builder.examPerformed

    class Builder {
        var quickComments: List<AssessmentChoiceSaveApi?>? = null
        var comment: String? = null
        var examPerformed: List<AssessmentChoiceSaveApi?>? = null

        fun build() = SavePhysicalExamCardRequest(this)

        fun quickComments(value: List<AssessmentChoiceSaveApi?>?) = apply {
            this.quickComments = value
        }

        fun comment(value: String?) = apply { this.comment = value }
        fun examPerformed(value: List<AssessmentChoiceSaveApi?>?) = apply {
            this.examPerformed = value
        }
    }
}
