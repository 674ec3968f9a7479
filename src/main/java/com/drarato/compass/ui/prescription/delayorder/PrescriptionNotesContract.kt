/*
 * Extends RequestView with the view operations for prescription notes: showing notes and summary
 * text, hiding the summary, showing messages, removing or selecting items by position, refreshing,
 * updating a keyed property and appending text.
 */
package com.drarato.compass.ui.prescription.delayorder

import com.drarato.compass.ui.RequestView
import com.drarato.compass.ui.summarydetails.fluid.editableOrderProperty.EditablePropertyItem

interface PrescriptionNotesContract: RequestView {

        fun showNotes(stringBuilder: StringBuilder)
        fun showSummary(stringBuilder: StringBuilder)
        fun hideSummary()
        fun showMessage(message: String)
        fun removeItem(position: Int)
        fun selectItem(position: Int)
        fun refreshNotes()
        fun updateProperty(key: String, displayName: String, value: EditablePropertyItem)
        fun appendText(stringBuilder: StringBuilder, text: String)
    }
