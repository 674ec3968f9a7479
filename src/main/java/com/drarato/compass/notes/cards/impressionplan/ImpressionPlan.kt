/*
 * Card display state; the view shows null fields as empty text or unchecked.
 */
package com.drarato.compass.notes.cards.impressionplan

data class ImpressionPlan(
    val comment: String? = null,
    val assessment: String? = null,
    val isSelected: Boolean? = null
)
