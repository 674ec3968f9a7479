package com.drarato.compass.ui.notes.view

import com.drarato.compass.ui.RequestView

/**
 * View contract for the prior-note dialog; it adds the incomplete-notes list and its empty state to RequestView.
 */
interface NotePriorDialogView : RequestView {

    fun showIncompleteNotes()

    fun showNoIncompleteNotes()
}
