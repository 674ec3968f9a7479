/*
 * Models a response whose nullable returnObject holds an order-delay alert flag, editable order
 * properties and two tables that share one flags, header and rows shape.
 */
package com.drarato.compass.network.response.patientdetail

import com.drarato.compass.network.response.CompassResponse
import com.drarato.compass.network.response.labstable.APITableHeader
import com.drarato.compass.network.response.labstable.APITableRow

class HhdFluidDetailsResponse : CompassResponse() {

    var returnObject: ReturnObject? = null

    class ReturnObject {
        /**
         * Unlike its nullable siblings, this starts as false.
         */
        var displayOrderDelayAlert: Boolean = false

        var editableOrderProperties: List<EditableOrderProperty>? = null

        var fluidTable: HhdFluidTable? = null

        var ufRateTable: HhdFluidTable? = null
    }

    /**
     * Used by both fluidTable and ufRateTable, so changing its shape changes both.
     */
    class HhdFluidTable {
        var flags: List<String>? = null

        var header: List<APITableHeader>? = null

        var rows: List<APITableRow>? = null
    }

}
