package com.drarato.compass.notes.cards.medsallergies

import com.drarato.compass.notes.cards.common.commentview.toComment
import com.drarato.compass.notes.cards.common.quickcommentview.model.toUi

/**
 * A null returnObject or missing field yields null comment or assessment rather than failing.
 */
fun MedsAllergiesApi.toUiState(): MedsAllergiesCard {
    return MedsAllergiesCard(
        comment = returnObject?.comment?.toComment(),
        assessment = returnObject?.includeMedsAllergies?.toUi()
    )
}
