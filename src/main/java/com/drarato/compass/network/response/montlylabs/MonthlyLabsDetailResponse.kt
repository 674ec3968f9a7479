/*
 * Maps the monthly labs detail reply onto CompassResponse and reads its payload from the
 * returnObject key, which stays null when absent.
 */
package com.drarato.compass.network.response.montlylabs

import com.drarato.compass.network.response.CompassResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MonthlyLabsDetailResponse : CompassResponse() {

    @SerializedName("returnObject")
    @Expose
    var returnObject: MonthlyLabsDetailResponseObject? = null

}
