/*
 * Response for the impression plan card: returnObject carries a comment and a seeRecentNote
 * assessment group, and every level is nullable, so absent fields stay null.
 */
package com.drarato.compass.notes.cards.impressionplan

import com.drarato.compass.network.response.CompassResponse
import com.drarato.compass.notes.cards.common.commentview.CommentApi
import com.drarato.compass.notes.cards.common.quickcommentview.model.AssessmentSubGroupApi

data class ImpressionPlanApi(
    var returnObject: ReturnObject? = null
) : CompassResponse() {

    class ReturnObject {

        var comment: CommentApi? = null

        var seeRecentNote: AssessmentSubGroupApi? = null

    }
}
