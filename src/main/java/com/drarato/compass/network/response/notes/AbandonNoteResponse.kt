/*
 * Reads the abandon-note result as a Boolean that stays false when returnObject is missing or
 * null.
 */
package com.drarato.compass.network.response.notes

import com.drarato.compass.network.response.CompassResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AbandonNoteResponse : CompassResponse() {
    @SerializedName("returnObject")
    @Expose
    var returnObject: Boolean = false
}
