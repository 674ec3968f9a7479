/*
 * Maps the unsigned notes reply's returnObject to a list of IncompleteNotesLocation entries, which
 * stays null when the key is absent.
 */
package com.drarato.compass.network.response.notes

import com.drarato.compass.network.response.CompassResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UnsignedNotesResponse : CompassResponse() {

    @SerializedName("returnObject")
    @Expose
    var returnObject: List<IncompleteNotesLocation>? = null

}
