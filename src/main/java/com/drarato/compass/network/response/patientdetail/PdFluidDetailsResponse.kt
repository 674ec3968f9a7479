/*
 * Holds fluid details under one nullable returnObject: a fluid table of flags, headers and rows, a
 * list of EditableOrderProperty entries and a displayOrderDelayAlert flag.
 */
package com.drarato.compass.network.response.patientdetail

import com.drarato.compass.network.response.CompassResponse
import com.drarato.compass.network.response.labstable.APITableHeader
import com.drarato.compass.network.response.labstable.APITableRow

class PdFluidDetailsResponse : CompassResponse() {
    var returnObject: ReturnObject? = null

    class ReturnObject {
        /**
         * A non-null Boolean that starts as false, unlike the nullable fields beside it.
         */
        var displayOrderDelayAlert = false
        var editableOrderProperties: List<EditableOrderProperty>? = null
        var fluidTable: FluidLabs? = null
    }

    class FluidLabs {
        var flags: List<String>? = null
        var header: List<APITableHeader>? = null
        var rows: List<APITableRow>? = null
    }
}
