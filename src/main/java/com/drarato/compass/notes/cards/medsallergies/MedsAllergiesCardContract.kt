/*
 * Lets a caller read the card's comment text and checked choices, and bind a loaded card.
 */
package com.drarato.compass.notes.cards.medsallergies

import com.drarato.compass.ui.RequestView

internal interface MedsAllergiesCardContract: RequestView {

    val comment: String?
    val medsAllergiesChoices: Map<String, String>?

    fun bindCard(medsAllergiesCard: MedsAllergiesCard)
}
