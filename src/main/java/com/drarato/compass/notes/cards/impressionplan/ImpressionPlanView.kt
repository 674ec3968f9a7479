/*
 * Read side gives the current comment and checkbox state; showImpressionPlan fills the card.
 */
package com.drarato.compass.notes.cards.impressionplan

import com.drarato.compass.ui.RequestView

interface ImpressionPlanView : RequestView {

    val comment: String

    val assessment: Boolean

    fun showImpressionPlan(impressionPlan: ImpressionPlan)
}
