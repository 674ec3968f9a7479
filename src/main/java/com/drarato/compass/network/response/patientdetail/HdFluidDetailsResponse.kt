/*
 * Carries only a fluid lab table, split into header, rows and flags, inside one nullable return
 * object.
 */
package com.drarato.compass.network.response.patientdetail

import com.drarato.compass.network.response.CompassResponse
import com.drarato.compass.network.response.labstable.APITableHeader
import com.drarato.compass.network.response.labstable.APITableRow

class HdFluidDetailsResponse : CompassResponse() {
    var returnObject: ReturnObject? = null

    class ReturnObject {
        /**
         * Typed as the nested table class below, not the FluidLabs class used by the other fluid
         * response.
         */
        var fluidLabs: HhdFluidTable? = null
    }
    class HhdFluidTable {
        var header: List<APITableHeader>? = null
        var rows: List<APITableRow>? = null
        var flags: List<String?>? = null
    }
}
