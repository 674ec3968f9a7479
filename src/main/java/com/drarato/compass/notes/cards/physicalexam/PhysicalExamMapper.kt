/*
 * Converts a physical exam API response into the UI model, with examPerformed becoming assessment;
 * a null returnObject yields a card whose three fields are all null.
 */
package com.drarato.compass.notes.cards.physicalexam

import com.drarato.compass.notes.cards.common.commentview.toComment
import com.drarato.compass.notes.cards.common.quickcommentview.model.toUi

fun PhysicalExamApi.toUi() = PhysicalExam(
    comment = returnObject?.comment?.toComment(),
    assessment = returnObject?.examPerformed?.toUi(),
    quickComment = returnObject?.quickComments?.toUi()
)
