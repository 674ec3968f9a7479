/*
 * Callback receiving a choice id and its new checked state.
 */
package com.drarato.compass.notes.cards.assessmentview

interface ChoiceCheckListener {
    fun onChoiceChecked(itemId: String, checked:Boolean)
}
