package com.drarato.compass.notes.notes

/**
 * Returns an empty list when returnObject or cards is null, and keeps the response's card order.
 */
internal fun CreateNoteApi.toCardItems() : List<CardModel> {
    val list = ArrayList<CardModel>()
    val cards = this.returnObject?.cards
    cards?.forEach {
        list.add(CardModel(it.cardName))
    }

    return list
}
