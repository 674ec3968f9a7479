/*
 * Holds the display values of an H&P note card: nullable text fields, an optional remote-visit sub
 * group, and a mutable revise flag.
 */
package com.drarato.compass.notes.cards.hpnote

import com.drarato.compass.notes.cards.common.quickcommentview.model.AssessmentSubGroup

data class HpNoteCardState(
    val clinicLocation: String? = null,
    val visitDate: String? = null,
    val remoteVisit: AssessmentSubGroup? = null,
    val lastUpdated: String? = null,
    val clinicDate: String? = null,
    var revise: Boolean = false
) {
    /**
     * Prints the revise field under the name isRevise.
     */
    override fun toString(): String =
        "HpNote(clinicLocation=$clinicLocation, visitDate=$visitDate, remoteVisit=$remoteVisit, lastUpdated=$lastUpdated, clinicDate=$clinicDate, isRevise=$revise)"
}
