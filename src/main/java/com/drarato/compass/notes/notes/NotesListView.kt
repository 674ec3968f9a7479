/*
 * Declares the notes list screen's callbacks on top of RequestView: showing patient details and
 * photo, showing cards with their version and note id, refreshing cards by visit date, and setting
 * the save, edit and finish states.
 */
package com.drarato.compass.notes.notes

import com.drarato.compass.ui.RequestView

interface NotesListView : RequestView {
    fun setSaveEnabled(enabled: Boolean)
    fun loadPatientPhoto(gender: String)
    fun finishWithResultOk()
    fun showCards(cards: List<Card>, version: String?, noteId: Long?)
    fun enableHpCardRefresh()
    fun finishActivity()
    fun showNoteSummary()
    fun setEditable(editable: Boolean)
    fun showPatientName(displayedPatientName: String)
    fun showPatientDetails(demographicInfo: String, modalityTypeToDisplay: String?, akiToDisplay: String?)
    fun refreshHistoriesAndHpCards(visitDate: String)
    fun showDiscardError(error: String?)
    fun saveHistoriesVisitDate(visitDate: String)
}
