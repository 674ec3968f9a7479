/*
 * Carries fluid detail data: a lab table as header and rows, editable order properties, and an
 * order delay alert flag.
 */
package com.drarato.compass.network.response.patientdetail

import com.drarato.compass.network.response.CompassResponse
import com.drarato.compass.network.response.labstable.APITableHeader
import com.drarato.compass.network.response.labstable.APITableRow

class FluidDetailsResponse : CompassResponse() {
    var returnObject: ReturnObject? = null

    class ReturnObject {
        var fluidLabs: FluidLabs? = null
        var editableOrderProperties: List<EditableOrderProperty>? = null
        /**
         * Non-nullable and starting as false, unlike the nullable fields beside it.
         */
        var displayOrderDelayAlert: Boolean = false
    }

    class FluidLabs {
        var header: List<APITableHeader>? = null
        var rows: List<APITableRow>? = null
        var flags: List<String?>? = null
    }

}
