/*
 * Holds access details under one nullable returnObject: a list of AccessDetailsSite entries and an
 * access table of flags, headers and rows. It also carries active antibiotic orders as
 * OrderResponse and antibiotic administrations as MedicationAdministration records.
 */
package com.drarato.compass.network.response.patientdetail

import com.drarato.compass.network.response.CompassResponse
import com.drarato.compass.network.response.labstable.APITableHeader
import com.drarato.compass.network.response.labstable.APITableRow

class PdAccessDetailsResponse : CompassResponse() {
    var returnObject: ReturnObject? = null

    class ReturnObject {
        var access: List<AccessDetailsSite>? = null
        var accessTable: AccessTable? = null
        var activeAntibioticOrders: List<OrderResponse>? = null
        var antibioticAdministrations: List<MedicationAdministration>? = null
    }

    class AccessTable {
        var flags: List<String>? = null
        var header: List<APITableHeader>? = null
        var rows: List<APITableRow>? = null
    }
}
