/*
 * Holds a review-of-systems card's data: an optional comment, an optional assessment group and
 * optional quick comments, all null by default.
 */
package com.drarato.compass.notes.cards.reviewofsystems

import com.drarato.compass.notes.cards.common.commentview.Comment
import com.drarato.compass.notes.cards.common.quickcommentview.model.AssessmentSubGroup
import com.drarato.compass.notes.cards.common.quickcommentview.model.QuickComment

data class ReviewOfSystems(
    val comment: Comment? = null,
    val reviewPerformed: AssessmentSubGroup? = null,
    val quickComments : QuickComment? = null
)
