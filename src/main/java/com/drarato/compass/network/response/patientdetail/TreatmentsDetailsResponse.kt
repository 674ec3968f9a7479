/*
 * Extends CompassResponse with a returnObject holding two TreatmentsLabs tables, one for exams and
 * one for vitals. Each table is made of flag strings, APITableHeader headers and APITableRow rows,
 * all nullable.
 */
package com.drarato.compass.network.response.patientdetail

import com.drarato.compass.network.response.CompassResponse
import com.drarato.compass.network.response.labstable.APITableHeader
import com.drarato.compass.network.response.labstable.APITableRow

class TreatmentsDetailsResponse : CompassResponse() {

    var returnObject: ReturnObject? = null

    class ReturnObject {

        var treatmentExams: TreatmentsLabs? = null
        var treatmentVitals: TreatmentsLabs? = null
    }

    class TreatmentsLabs {

        var flags: List<String>? = null
        var header: List<APITableHeader>? = null
        var rows: List<APITableRow>? = null
    }
}
