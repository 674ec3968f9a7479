/*
 * Holds two tables, treatments and vitals, under one nullable returnObject. Each table carries
 * flags, header cells and rows built from the shared lab-table header and row types.
 */
package com.drarato.compass.network.response.patientdetail

import com.drarato.compass.network.response.CompassResponse
import com.drarato.compass.network.response.labstable.APITableHeader
import com.drarato.compass.network.response.labstable.APITableRow

class HhdTreatmentsDetailsResponse : CompassResponse() {
    var returnObject: ReturnObject? = null

    class ReturnObject {
        var treatmentsTable: TreatmentsLabs? = null
        var vitalsTable: TreatmentsLabs? = null
    }

    class TreatmentsLabs {
        var flags: List<String>? = null
        var header: List<APITableHeader>? = null
        var rows: List<APITableRow>? = null
    }
}
