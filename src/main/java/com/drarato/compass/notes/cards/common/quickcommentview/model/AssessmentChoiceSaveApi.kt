/*
 * Plain holder for an optional choice id and value, both defaulting to null.
 */
package com.drarato.compass.notes.cards.common.quickcommentview.model

data class AssessmentChoiceSaveApi(
    var id: String? = null,
    var value: String? = null
)
