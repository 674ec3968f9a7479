package com.drarato.compass.notes.notes

import com.drarato.compass.ui.RequestView

interface NotesListView : RequestView {
    fun setSaveEnabled(enabled: Boolean)
    fun showWarning(message: String)
    fun showDeleteDialog()
    /**
     * noteId is nullable, matching CreateNoteApi.ReturnObject.noteId.
     */
    fun showCards(cards: List<Card>, version: String?, noteId: Long?)
    fun clearCards()
    fun hideProgress()
    fun showNoteSummary()
    fun setEditable(editable: Boolean)
    fun showMessage(message: String)
    fun showConfirmation(message: String, positive: String?, negative: String?)
    fun showVersion(version: String)
    fun showNoteType(type: String?)
    fun showTitle(title: String)
}
