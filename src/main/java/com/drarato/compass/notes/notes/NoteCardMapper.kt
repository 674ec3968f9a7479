/*
 * Turns a create-note response into cards, one per card name, and returns an empty list when there
 * are none.
 */
package com.drarato.compass.notes.notes

internal fun CreateNoteApi.toCardItems() : List<Card> {
    val list = ArrayList<Card>()
    val cards = this.returnObject?.cards
    cards?.forEach {
        list.add(Card(it.cardName))
    }

    return list
}
