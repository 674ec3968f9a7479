/*
 * Maps the create-note reply, whose returnObject carries the new note's id and version, its view
 * and modality type ids, and a list of cards that each hold only a string cardId.
 */
package com.drarato.compass.network.response.notes

import com.drarato.compass.network.response.CompassResponse
import com.google.gson.annotations.SerializedName

class CreateNoteResponse : CompassResponse() {
    @SerializedName("returnObject")
    var returnObject: ReturnObject? = null

    class ReturnObject {
        @SerializedName("cards")
        var cards: List<Card>? = null

        @SerializedName("documentViewTypeId")
        var documentViewTypeId: Long? = null

        @SerializedName("modalityTypeId")
        var modalityTypeId: Int? = null
            /**
             * Gson fills this field by reflection, while the private setter only stops other
             * Kotlin code from assigning it.
             */
            private set

        @SerializedName("noteId")
        var noteId: Int? = null

        @SerializedName("version")
        var version: Int? = null
    }

    class Card {
        @SerializedName("cardId")
        var cardId: String? = null
    }
}
