/*
 * Holds the monthly labs table as mapped by Gson: a list of flag strings, the column headers and
 * the rows. Each list stays null when its JSON key is absent.
 */
package com.drarato.compass.network.response.montlylabs

import com.drarato.compass.network.response.labstable.APITableHeader
import com.drarato.compass.network.response.labstable.APITableRow
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MonthlyLabs {

    @SerializedName("flags")
    @Expose
    var flags: List<String>? = null

    @SerializedName("header")
    @Expose
    var header: List<APITableHeader>? = null

    @SerializedName("rows")
    @Expose
    var rows: List<APITableRow>? = null
}
