package com.drarato.compass.notes.cards.hpnote

import com.drarato.compass.ui.RequestView

interface HpNoteView : RequestView {

    /**
     * Marks the refresh button active while a refresh is in progress.
     */
    fun showRefreshing()

    /**
     * Updates fields on an already bound card. bindHpNote builds the card content.
     */
    fun updateHpNote(hpNote: HpNoteCardState)

    /**
     * Get the visit date
     * @return a date
     */
    fun getVisitDate(): String?

    /**
     * Get the clinic location
     * @return a location
     */
    fun getClinicLocation(): String?

    /**
     * Get the timestamp of when the hp note was last updated
     * @return a timestamp
     */
    fun getLastUpdated(): String?

    /**
     * Get the selected choices in the remote visit sub group
     */
    fun getRemoteVisitChoices(): Map<String, String>?

    /**
     * Load the h&p note for the given state
     * @param hpNote the state of the note
     */
    fun bindHpNote(hpNote: HpNoteCardState)
}
