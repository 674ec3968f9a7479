/*
 * Callback receiving the group title box's new checked state.
 */
package com.drarato.compass.notes.cards.assessmentview

interface TitleCheckListener{
    fun onTitleChecked(isChecked:Boolean)
}
