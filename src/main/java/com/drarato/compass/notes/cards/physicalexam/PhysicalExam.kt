/*
 * Holds the physical exam card's comment, exam-performed assessment group and quick comments, each
 * optional and null until set.
 */
package com.drarato.compass.notes.cards.physicalexam

import com.drarato.compass.notes.cards.common.commentview.Comment
import com.drarato.compass.notes.cards.common.quickcommentview.model.AssessmentSubGroup
import com.drarato.compass.notes.cards.common.quickcommentview.model.QuickComment

data class PhysicalExam(
        var comment: Comment? = null,
        var assessment: AssessmentSubGroup? = null,
        var quickComment: QuickComment? = null)
