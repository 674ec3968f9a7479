package com.drarato.compass.notes.notes

import com.drarato.compass.network.response.patientdetail.DialysisScheduleReturnObject
import com.drarato.compass.network.response.patientlist.ListItem
import com.drarato.compass.notes.cards.NoteCardTimeoutPresenter

interface NoteView {
    fun saveNote(
        item: ListItem?,
        returnObject: DialysisScheduleReturnObject?,
        isOp: Boolean,
        patientMasterId: String?,
        noteType: Int,
        modalityTypeId: Int,
        reason: String?,
        resumeNoteId: Long?,
        fhirResourceId: String?,
        isResume: Boolean,
        noteVersion:String?
    )

    fun showProgress()
    fun showCard(cardPresenter: NoteCardTimeoutPresenter)
    fun dismissDialog()
    fun setNoteSelected(position: Int, isSelected: Boolean)
    fun updateNoteStatus(noteId: Int, isRevised: Boolean, version: String)
    fun updateNoteDetails(documentId: Int, isResume: Boolean, reason: String)
    fun signNoteById(noteId: Long?, episodeOfCareId: String?)
    fun getGender(): String

    /**
     * Returns the handler that is invoked with the card the user selects.
     */
    fun getOnCardSelected(): (card: NoteCardTimeoutPresenter) -> Unit
}
