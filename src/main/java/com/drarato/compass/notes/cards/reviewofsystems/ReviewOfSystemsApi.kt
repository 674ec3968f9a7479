/*
 * Network response for a review-of-systems card, with mutable nullable fields for the card's
 * assessment group, comment and quick comments, wrapped in returnObject.
 */
package com.drarato.compass.notes.cards.reviewofsystems

import com.drarato.compass.network.response.CompassResponse
import com.drarato.compass.notes.cards.common.commentview.CommentApi
import com.drarato.compass.notes.cards.common.quickcommentview.model.AssessmentSubGroupApi
import com.drarato.compass.notes.cards.common.quickcommentview.model.QuickCommentApi

data class ReviewOfSystemsApi(
    var returnObject: ReturnObject? = null
): CompassResponse() {

    /**
     * All fields start null and are set from the response.
     */
    class ReturnObject {
        var reviewPerformed: AssessmentSubGroupApi? = null
        var comment: CommentApi? = null
        var quickComments: QuickCommentApi? = null
    }
}
