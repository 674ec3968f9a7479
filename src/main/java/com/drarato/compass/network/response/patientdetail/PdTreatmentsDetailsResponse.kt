/*
 * Holds a single treatments table of flags, header cells and rows under one nullable returnObject.
 * It has the same shape as HhdTreatmentsDetailsResponse but without the vitals table.
 */
package com.drarato.compass.network.response.patientdetail

import com.drarato.compass.network.response.CompassResponse
import com.drarato.compass.network.response.labstable.APITableHeader
import com.drarato.compass.network.response.labstable.APITableRow

class PdTreatmentsDetailsResponse : CompassResponse() {
    var returnObject: ReturnObject? = null

    class ReturnObject {
        var treatmentsTable: TreatmentsLabs? = null
    }

    class TreatmentsLabs {
        var flags: List<String>? = null
        var header: List<APITableHeader>? = null
        var rows: List<APITableRow>? = null
    }
}
