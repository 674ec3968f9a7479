/*
 * Middle layer of the monthly labs reply that maps the monthlyLabs JSON object to MonthlyLabs.
 */
package com.drarato.compass.network.response.montlylabs

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MonthlyLabsDetailResponseObject {

    @SerializedName("monthlyLabs")
    @Expose
    var monthlyLabs: MonthlyLabs? = null
}
