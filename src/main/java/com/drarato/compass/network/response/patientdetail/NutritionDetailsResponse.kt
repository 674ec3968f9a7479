/*
 * Holds nutrition data under one nullable returnObject: a lab table of flags, headers and rows,
 * plus nutrition orders as OrderResponse, the same Parcelable order type that
 * PdAccessDetailsResponse uses.
 */
package com.drarato.compass.network.response.patientdetail

import com.drarato.compass.network.response.CompassResponse
import com.drarato.compass.network.response.labstable.APITableHeader
import com.drarato.compass.network.response.labstable.APITableRow

class NutritionDetailsResponse: CompassResponse() {
    var returnObject: ReturnObject? = null

    class ReturnObject {
        var nutritionLabs: NutritionLabs? = null
        var nutritionOrders: List<OrderResponse>? = null
    }

    class NutritionLabs {
        var flags: List<String>? = null
        var header: List<APITableHeader>? = null
        var rows: List<APITableRow>? = null
    }
}
