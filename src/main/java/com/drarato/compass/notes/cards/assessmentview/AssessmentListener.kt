/*
 * Callbacks for group toggles, per-item checks by id, and resets.
 */
package com.drarato.compass.notes.cards.assessmentview

interface AssessmentListener{
    fun onGroupChecked(isChecked :Boolean)
    fun onItemChecked(groupId:String, itemId:String, checked: Boolean)
    fun onReset()
}
