/*
 * Holds the response to a create-note request: the new note's id, view and modality type ids,
 * version string and the names of its cards.
 */
package com.drarato.compass.notes.notes

import com.drarato.compass.network.response.CompassResponse

data class CreateNoteApi(var returnObject: ReturnObject? = null) : CompassResponse() {

    class ReturnObject {
        var noteId : Long? = null
        var documentViewTypeId: Int? = null
        val modalityTypeId: Int? = null
        var cards: List<CardApi>? = null
        var version: String? = null
    }


    class CardApi {
        var cardName: String? = null
    }
}
