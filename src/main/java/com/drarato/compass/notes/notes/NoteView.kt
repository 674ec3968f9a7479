/*
 * Declares what a note screen offers: opening, discarding and signing notes, reporting sign,
 * refresh and save outcomes with a total, and tracking pending card presenters. A pending card is
 * added with addPendingCard and removed through the handler returned by getCardDoneListener.
 */
package com.drarato.compass.notes.notes

import com.drarato.compass.network.response.patientdetail.DialysisScheduleReturnObject
import com.drarato.compass.network.response.patientlist.ListItem
import com.drarato.compass.notes.cards.NoteCardTimeoutPresenter

interface NoteView {
    /**
     * noteId, noteVersion and the string ids are nullable, so a note can be opened before any of
     * these values exist.
     */
    fun openNote(
        patientItem: ListItem?,
        dialysisSchedule: DialysisScheduleReturnObject?,
        isEdit: Boolean,
        patientMasterId: String?,
        modalityTypeId: Int,
        documentViewTypeId: Int,
        episodeOfCareId: String?,
        noteId: Long?,
        noteVersion: String?,
        isPatientVoid: Boolean,
        noteVersionReason:String?
    )

    fun discardCurrentNote()
    fun addPendingCard(cardPresenter: NoteCardTimeoutPresenter)
    fun resetCardCounts()
    fun reportSignResult(total: Int, isChecked: Boolean)
    fun reportRefreshResult(total: Int, isSuccess: Boolean, visitDate: String)
    fun reportSaveResult(total: Int, isSuccess: Boolean, visitDate: String)
    fun signNoteById(noteId: Long?, episodeOfCareId: String?)
    fun getGender(): String

    /**
     * Returns the handler that each pending card calls when it is done, which takes the card off
     * the pending list.
     */
    fun getCardDoneListener(): (card: NoteCardTimeoutPresenter) -> Unit
}
