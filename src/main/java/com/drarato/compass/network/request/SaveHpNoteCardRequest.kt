/*
 * Packs a list of AssessmentChoiceSaveApi entries and a visit date string into a request body.
 * Callers chain the Builder setters, each of which returns the same Builder, then call build(),
 * whose constructor reads the builder's current values into private fields.
 */
package com.drarato.compass.network.request

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json
import com.drarato.compass.notes.cards.common.quickcommentview.model.AssessmentChoiceSaveApi

class SaveHpNoteCardRequest private constructor(builder: Builder) {
    /**
     * Both annotations name the same key so the JSON matches whether Moshi or Gson writes it; the
     * list and its elements may be null.
     */
    @Json(name = "remoteVisit")
    @field:SerializedName("remoteVisit")
    private val remoteVisit: List<AssessmentChoiceSaveApi?>? = builder.remoteVisit

    @Json(name = "visitDate")
    @field:SerializedName("visitDate")
    private val visitDate: String? = builder.visitDate

    class Builder {
        var remoteVisit: List<AssessmentChoiceSaveApi?>? = null
        var visitDate: String? = null

        fun build() = SaveHpNoteCardRequest(this)

        fun remoteVisit(value: List<AssessmentChoiceSaveApi?>?) = apply { this.remoteVisit = value }
        fun visitDate(value: String?) = apply { this.visitDate = value }
    }
}
