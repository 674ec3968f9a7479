/*
 * Reads the validation result as a nullable Boolean, so a missing or null returnObject stays null
 * rather than false.
 */
package com.drarato.compass.network.response.notes

import com.drarato.compass.network.response.CompassResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ValidateMoreFrequentDialysisResponse : CompassResponse() {

    @SerializedName("returnObject")
    @Expose
    var returnObject: Boolean? = null

}
