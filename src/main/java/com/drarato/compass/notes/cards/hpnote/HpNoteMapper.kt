/*
 * Maps an HpNoteApi response to an HpNoteCardState; a null returnObject or nested object leaves
 * the matching fields null.
 */
package com.drarato.compass.notes.cards.hpnote

import com.drarato.compass.notes.cards.common.quickcommentview.model.toUi

fun HpNoteApi.toCardState(): HpNoteCardState {
    val assessmentSubGroup = returnObject?.remoteVisit?.toUi()
    return HpNoteCardState(returnObject?.clinicInformation?.clinicLocation,
        returnObject?.visitDate,
        assessmentSubGroup,
        returnObject?.lastUpdated,
        returnObject?.clinicInformation?.clinicDate
    )
}
