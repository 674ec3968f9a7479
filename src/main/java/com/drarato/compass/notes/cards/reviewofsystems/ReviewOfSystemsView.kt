/*
 * Requests a review-of-systems card view: show loaded data, and read back the comment and choice
 * maps.
 */
package com.drarato.compass.notes.cards.reviewofsystems

import com.drarato.compass.ui.RequestView

interface ReviewOfSystemsView : RequestView {

    fun setReviewOfSystems(reviewOfSystems: ReviewOfSystems)

    fun getComment(): String

    fun getReviewPerformedChoices(): Map<String, String>?

    fun getQuickCommentsChoices(): Map<String, String>
}
