/*
 * Converts a ReviewOfSystemsApi response into the ReviewOfSystems card model. Comment,
 * reviewPerformed and quickComments are each null when returnObject or that field is null;
 * otherwise each is converted with toComment or toUi.
 */
package com.drarato.compass.notes.cards.reviewofsystems

import com.drarato.compass.notes.cards.common.commentview.toComment
import com.drarato.compass.notes.cards.common.quickcommentview.model.toUi

fun ReviewOfSystemsApi.toReviewOfSystemsCard(): ReviewOfSystems {
    val returnObject = this.returnObject
    return ReviewOfSystems(
        comment = returnObject?.comment?.toComment(),
        reviewPerformed = returnObject?.reviewPerformed?.toUi(),
        quickComments = returnObject?.quickComments?.toUi()
    )
}
