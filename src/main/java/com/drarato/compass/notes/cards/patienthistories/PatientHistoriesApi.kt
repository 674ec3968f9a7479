/*
 * Response shape for a history card request: the inherited response fields plus a nullable
 * returnObject whose mutable fields mirror PatientHistories but hold CommentApi values for the
 * four comments.
 */
package com.drarato.compass.notes.cards.patienthistories

import com.drarato.compass.network.response.CompassResponse
import com.drarato.compass.notes.cards.common.commentview.CommentApi

data class PatientHistoriesApi(var returnObject: ReturnObject? = null): CompassResponse(){
    class ReturnObject {
        var chiefComplaint: String? = null
        var primaryCauseOfRenalFailure: String? = null
        var familyHistoryComment: CommentApi? = null
        var medicalSurgicalHistoryComment: CommentApi? = null
        var presentIllnessHistoryComment: CommentApi? = null
        var socialHistoryComment: CommentApi? = null
    }
}
