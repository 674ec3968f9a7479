/*
 * Carries the meds and allergies card's load response: an optional return object that wraps an
 * assessment subgroup and a comment, both nullable.
 */
package com.drarato.compass.notes.cards.medsallergies

import com.drarato.compass.network.response.CompassResponse
import com.drarato.compass.notes.cards.common.commentview.CommentApi
import com.drarato.compass.notes.cards.common.quickcommentview.model.AssessmentSubGroupApi

data class MedsAllergiesApi(

	var returnObject: ReturnObject? = null

) : CompassResponse() {
	class ReturnObject {
		var includeMedsAllergies: AssessmentSubGroupApi? = null
		var comment: CommentApi? = null
	}
}
