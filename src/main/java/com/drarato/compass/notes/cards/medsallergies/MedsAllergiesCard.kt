/*
 * Immutable card model that pairs an optional comment with an optional assessment subgroup, which
 * bindCard displays together.
 */
package com.drarato.compass.notes.cards.medsallergies

import com.drarato.compass.notes.cards.common.commentview.Comment
import com.drarato.compass.notes.cards.common.quickcommentview.model.AssessmentSubGroup

data class MedsAllergiesCard(
    val comment: Comment? = null,
    val assessment: AssessmentSubGroup? = null) {

    override fun toString(): String = "MedsAllergies(comment=$comment, assessment=$assessment)"
}
