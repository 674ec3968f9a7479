/*
 * Maps a notes output reply whose returnObject holds the document body as a string and its numeric
 * document id.
 */
package com.drarato.compass.network.response.notes

import com.drarato.compass.network.response.CompassResponse
import com.google.gson.annotations.SerializedName

open class NotesOutputResponse : CompassResponse() {

    @SerializedName("returnObject")
    var returnObject: ReturnObject? = null

    class ReturnObject {

        @SerializedName("documentBody")
        var documentBody: String? = null

        /**
         * Stays 0 when the key is missing or null.
         */
        @SerializedName("documentID")
        var documentID: Long = 0
    }
}
