/*
 * Describes the physical exam card response: a CompassResponse whose optional returnObject carries
 * the comment, the exam-performed assessment group and the quick comments.
 */
package com.drarato.compass.notes.cards.physicalexam

import com.drarato.compass.network.response.CompassResponse
import com.drarato.compass.notes.cards.common.commentview.CommentApi
import com.drarato.compass.notes.cards.common.quickcommentview.model.AssessmentSubGroupApi
import com.drarato.compass.notes.cards.common.quickcommentview.model.QuickCommentApi

data class PhysicalExamApi(
        var returnObject: ReturnObject? = null) : CompassResponse() {
    /**
     * Every field is nullable, so a response may carry any subset of the three parts.
     */
    class ReturnObject {
        var comment: CommentApi? = null
        var examPerformed: AssessmentSubGroupApi? = null
        var quickComments: QuickCommentApi? = null
    }
}
