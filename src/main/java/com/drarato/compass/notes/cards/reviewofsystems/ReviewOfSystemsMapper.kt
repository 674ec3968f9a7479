package com.drarato.compass.notes.cards.reviewofsystems

import com.drarato.compass.notes.cards.common.commentview.toComment
import com.drarato.compass.notes.cards.common.quickcommentview.model.toUi

/**
 * A null returnObject yields a state whose comment, group and quick comments are all null.
 */
fun ReviewOfSystemsApi.toReviewOfSystemsCard(): ReviewOfSystemsState {
    val returnObject = this.returnObject
    return ReviewOfSystemsState(
        comment = returnObject?.comment?.toComment(),
        group = returnObject?.reviewPerformed?.toUi(),
        quickComments = returnObject?.quickComments?.toUi()
    )
}
