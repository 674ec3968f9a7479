/*
 * Maps the submit-note reply as a list that pairs each saved document detail id with its model row
 * id.
 */
package com.drarato.compass.network.response.notes

import com.drarato.compass.network.response.CompassResponse
import com.google.gson.annotations.SerializedName

class SubmitNoteResponse : CompassResponse() {

    @SerializedName("returnObject")
    var returnObject: List<ReturnObject>? = null


    class ReturnObject {
        /**
         * Stays 0 when the key is missing or null.
         */
        @SerializedName("documentDetailID")
        var documentDetailID: Int = 0

        @SerializedName("modelRowID")
        var modelRowID: String? = null
    }
}
